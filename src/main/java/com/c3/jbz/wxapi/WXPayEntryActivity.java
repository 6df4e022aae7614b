package com.c3.jbz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.c3.jbz.BuildConfig;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.presenter.MainPresenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat comes back here after a payment; the answer goes to the page that asked.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareDataLocal.as().getStringValue(BuildConfig.KEY_WX_APPID, ""));
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    /**
     * An answer goes on to the page; this see-through screen closes whatever came, answer or not.
     */
    private void handle(Intent intent) {
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MainPresenter.onWXResp(resp);
    }
}
