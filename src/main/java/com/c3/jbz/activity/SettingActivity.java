/*
 * Shows the app's version name under the settings title and handles two buttons. Back closes the
 * screen. Logout deletes the stored user id, announces the logout on the EventBus and closes the
 * screen, so other screens hear about it without waiting for a result.
 */
package com.c3.jbz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.c3.jbz.BuildConfig;
import com.c3.jbz.R;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.util.ToolsUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置: the app's version, and logout.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ToolsUtil.setStatusBarColor(this);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version) + " " + AppUtils.getAppVersionName());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                // Passing null removes the user id key from the preferences instead of storing an
                // empty value.
                ShareDataLocal.as().setStringValue(BuildConfig.KEY_USERID, null);
                // Posting the event lets the other screens clear their logged-in state without
                // this activity referring to them.
                EventBus.getDefault().post(new LoginOutEvent());
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
