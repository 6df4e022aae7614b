/*
 * Bridges a tab page's JavaScript to the app. Calls that change the view are wrapped in a message
 * code and parameters and handed to MainPresenter.send, which replays them on the UI thread in the
 * order they arrived. Storage calls go straight to the Room message table on the JavaScript
 * thread. Logout, navigation and login state go out through EventBus and SharedPreferences. WeChat
 * requests first register the presenter to receive WeChat's answer. The ownPage flag is set from
 * onPageStarted on the UI thread and read on the JavaScript thread, so it is volatile.
 */
package com.c3.jbz.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.c3.jbz.BuildConfig;
import com.c3.jbz.R;
import com.c3.jbz.app.C3App;
import com.c3.jbz.db.ShareDataLocal;
import com.c3.jbz.db.dao.MessageInfoH5Dao;
import com.c3.jbz.eventbus.GoHomeEvent;
import com.c3.jbz.eventbus.GoShopCartEvent;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.vo.MessageInfoH5;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The object that a page reaches as androidInvoker. Its methods run on the JavaScript thread; what
 * the view must do goes to the UI thread through the presenter. Only the mall's own pages get an
 * answer: a third-party page that a tab loads in place reaches none of them.
 */
public class AndroidInvoker {
    private final Context context;
    private final MainPresenter presenter;
    /**
     * Starts as true, so calls made before the first onPageStarted are answered.
     */
    private volatile boolean ownPage = true;

    public AndroidInvoker(Context context, MainPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Called as each page of the tab starts loading.
     */
    public void onPageStarted(String url) {
        // For example, a page whose host differs from the stored domain's host sets this to false,
        // and every bridge call does nothing until an own page starts loading.
        ownPage = C3App.getInstance().isOwnPage(url);
    }

    private void send(int what) {
        presenter.send(what, null);
    }

    /**
     * The parameters travel as text; the presenter parses them back, so a boolean is sent as
     * "true" or "false".
     */
    private void send(int what, String param1, String param2) {
        presenter.send(what, new JsCallBackBean(param1, param2));
    }

    @JavascriptInterface
    public void showKefu() {
        if (!ownPage) return;
        send(MainPresenter.SHOW_KEFU);
    }

    @JavascriptInterface
    public void openWeXin() {
        if (!ownPage) return;
        send(MainPresenter.OPEN_WEIXIN);
    }

    @JavascriptInterface
    public void shanyanLogin() {
        if (!ownPage) return;
        send(MainPresenter.SHANYAN_LOGIN);
    }

    @JavascriptInterface
    public void login() {
        if (!ownPage) return;
        send(MainPresenter.LOGIN);
    }

    @JavascriptInterface
    public void setShowShareButton(boolean isShow) {
        if (!ownPage) return;
        send(MainPresenter.SHOW_SHARE_BUTTON, String.valueOf(isShow), null);
    }

    @JavascriptInterface
    public void setShowHeader(boolean isShow) {
        if (!ownPage) return;
        send(MainPresenter.SHOW_HEADER, String.valueOf(isShow), null);
    }

    @JavascriptInterface
    public void setShowRefresh(boolean isShowRefresh) {
        if (!ownPage) return;
        send(MainPresenter.SHOW_REFRESH, String.valueOf(isShowRefresh), null);
    }

    /**
     * Saves the image into the gallery, then runs callback(true) or callback(false) on the page.
     */
    @JavascriptInterface
    public void saveImage(String url, String callback) {
        if (!ownPage) return;
        // The text "1" is parsed by the presenter into the int passed to onLoading.
        send(MainPresenter.LOADING, "1", null);
        // The save blocks the JavaScript thread rather than the UI thread, while the loading
        // indicator is shown.
        boolean saved = SaveImageUtil.saveImage(context, url);
        // The result and the hide message are queued after the loading message on one handler, so
        // they reach the view in this order: loading, result, hide.
        send(MainPresenter.SAVE_IMAGE_RESPONSE, callback, String.valueOf(saved));
        send(MainPresenter.HIDE_LOADING);
    }

    private MessageInfoH5Dao messageDao() {
        return C3App.getInstance().getDatabase().messageInfoH5Dao();
    }

    @JavascriptInterface
    public void saveMessageData(String key, String content) {
        if (!ownPage) return;
        // The write runs on the JavaScript thread, which keeps the database work off the UI
        // thread.
        messageDao().insertMessageInfoH5(new MessageInfoH5(key, content));
    }

    /**
     * Runs callback(content) on the page, callback(null) when nothing is stored under the key.
     */
    @JavascriptInterface
    public void getMessageData(String key, String callback) {
        if (!ownPage) return;
        MessageInfoH5 message = messageDao().loadMessageInfoH5(key);
        // When no entry exists, the text "null" is passed instead of a Java null.
        send(MainPresenter.MESSAGE_DATA, callback, message == null ? "null" : message.content);
    }

    @JavascriptInterface
    public void deleteMessageData(String key) {
        if (!ownPage) return;
        // Builds an entry that carries only the key, with no content, and passes it to the DAO's
        // delete.
        messageDao().deleteMessageInfoH5(new MessageInfoH5(key, null));
    }

    /**
     * @param json the order: appid, partnerid, prepayid, noncestr, timestamp, package, sign
     */
    @JavascriptInterface
    public void wxPay(String json) throws JSONException {
        if (!ownPage) return;
        // Malformed JSON, or a missing appid, throws JSONException; every other order field falls
        // back to an empty string when it is absent.
        JSONObject order = new JSONObject(json);
        PayReq req = new PayReq();
        req.appId = order.getString("appid");
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.packageValue = order.optString("package");
        req.sign = order.optString("sign");
        sendToWX(req.appId, req);
    }

    /**
     * @param json appid, webpageUrl, title, description and scene (0 a chat, 1 the moments)
     */
    @JavascriptInterface
    public void wxShare(String json) throws JSONException {
        if (!ownPage) return;
        JSONObject share = new JSONObject(json);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = share.optString("webpageUrl");
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = share.optString("title");
        message.description = share.optString("description");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Adding the current time to the transaction label gives each share request its own label.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // When scene is missing, optInt gives 0, which sends the share to a chat.
        req.scene = share.optInt("scene");
        sendToWX(share.getString("appid"), req);
    }

    private void sendToWX(String appId, BaseReq req) {
        // The app id is saved even if WeChat turns out not to be installed.
        ShareDataLocal.as().setStringValue(BuildConfig.KEY_WX_APPID, appId);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            // The string resource id is sent as text, and the presenter parses it back to an int
            // for the toast.
            send(MainPresenter.TOAST, String.valueOf(R.string.wx_not_installed), null);
            return;
        }
        // Registered before sendReq so the answer cannot arrive before its receiver is set; any
        // earlier requester is replaced.
        presenter.waitForWXResp();
        api.sendReq(req);
    }

    @JavascriptInterface
    public void aliPay(final String orderInfo) {
        if (!ownPage) return;
        // The payment runs on a thread of its own, so the JavaScript thread is free while payV2
        // waits for the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask((Activity) context);
                // The result map travels in the bean's object slot, which the presenter casts back
                // to Map<String, String>.
                presenter.send(MainPresenter.ALI_RESP, new JsCallBackBean(null, null, payTask.payV2(orderInfo, true)));
            }
        }).start();
    }

    @JavascriptInterface
    public void setUserId(String userId) {
        if (!ownPage) return;
        // The page's login writes the id under the same key that logout and SettingActivity clear.
        ShareDataLocal.as().setStringValue(BuildConfig.KEY_USERID, userId);
    }

    /**
     * A new message: MainActivity shows the unread dot.
     */
    @JavascriptInterface
    public void haveMsg() {
        if (!ownPage) return;
        // Broadcasts an intent whose action is the KEY_HAVE_MSG value, through the local broadcast
        // manager only.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BuildConfig.KEY_HAVE_MSG));
    }

    @JavascriptInterface
    public void goHome() {
        if (!ownPage) return;
        EventBus.getDefault().post(new GoHomeEvent());
    }

    @JavascriptInterface
    public void goShopCart() {
        if (!ownPage) return;
        EventBus.getDefault().post(new GoShopCartEvent());
    }

    @JavascriptInterface
    public void loginSuccess() {
        if (!ownPage) return;
        EventBus.getDefault().post(new LoginEvent());
    }

    @JavascriptInterface
    public void loginOut() {
        if (!ownPage) return;
        // Clears the stored id first and then announces the logout, as SettingActivity does.
        ShareDataLocal.as().setStringValue(BuildConfig.KEY_USERID, null);
        EventBus.getDefault().post(new LoginOutEvent());
    }
}
