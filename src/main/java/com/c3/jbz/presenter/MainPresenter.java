/*
 * Takes message codes and parameters from AndroidInvoker on the JavaScript thread, or WeChat
 * answers from elsewhere, and posts them to a main-looper handler. The handler calls the matching
 * MainView method, but only while a view is attached; a message that arrives with no view is
 * dropped. loadMainPage gives the view a new bridge tied to this presenter. A static field
 * remembers which presenter last started a WeChat request, so that the answer goes back to that
 * page.
 */
package com.c3.jbz.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.c3.jbz.logic.AndroidInvoker;
import com.c3.jbz.logic.JsCallBackBean;
import com.c3.jbz.view.MainView;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

/**
 * Joins a tab page to its bridge: a page's request arrives on the JavaScript thread and reaches
 * the view here, on the UI thread.
 */
public class MainPresenter extends MvpBasePresenter<MainView> {
    /**
     * Message codes that AndroidInvoker sends; each is mapped to one view call in dispatch.
     */
    public static final int SHOW_KEFU = 1;
    public static final int OPEN_WEIXIN = 2;
    public static final int SHANYAN_LOGIN = 3;
    public static final int LOGIN = 4;
    public static final int SHOW_SHARE_BUTTON = 5;
    public static final int SHOW_HEADER = 6;
    public static final int SHOW_REFRESH = 7;
    public static final int LOADING = 8;
    public static final int HIDE_LOADING = 9;
    public static final int SAVE_IMAGE_RESPONSE = 10;
    public static final int MESSAGE_DATA = 11;
    public static final int TOAST = 12;
    public static final int ALI_RESP = 13;
    public static final int WX_RESP = 14;

    /**
     * The page that sent the last WeChat request: WeChat's answer goes back to it alone.
     */
    private static MainPresenter wxRequester;

    private final Context context;
    /**
     * Bound to the main looper whatever thread creates the presenter, so dispatch runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            // If the view has been detached by the time the message runs, the request is
            // discarded.
            ifViewAttached(new ViewAction<MainView>() {
                @Override
                public void run(@NonNull MainView view) {
                    dispatch(view, msg.what, (JsCallBackBean) msg.obj);
                }
            });
        }
    };

    /**
     * @param context the activity that holds the page
     * @param type    1 for the home page, 0 for the other tabs
     */
    public MainPresenter(Context context, int type) {
        this.context = context;
    }

    public void loadMainPage(final String url) {
        ifViewAttached(new ViewAction<MainView>() {
            @Override
            public void run(@NonNull MainView view) {
                // Each page load gets its own bridge object, which sends its requests back to this
                // presenter.
                view.initMainPage(url, new AndroidInvoker(context, MainPresenter.this));
            }
        });
    }

    /**
     * Hands a page's request to the UI thread.
     */
    public void send(int what, JsCallBackBean bean) {
        // Safe to call from any thread; messages are handled one after another, in the order they
        // were sent.
        handler.obtainMessage(what, bean).sendToTarget();
    }

    public void waitForWXResp() {
        // Replaces whichever presenter registered before, so a newer request from another tab
        // takes over the answer.
        wxRequester = this;
    }

    /**
     * WeChat's answer, from the entry activities.
     */
    public static void onWXResp(BaseResp resp) {
        // With no registered requester, the answer is ignored.
        if (wxRequester != null) {
            wxRequester.send(WX_RESP, new JsCallBackBean(null, null, resp));
        }
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(MainView view, int what, JsCallBackBean bean) {
        switch (what) {
            case SHOW_KEFU:
                view.showKefu();
                break;
            case OPEN_WEIXIN:
                view.openWeXin();
                break;
            case SHANYAN_LOGIN:
                view.shanyanLogin();
                break;
            case LOGIN:
                view.login();
                break;
            case SHOW_SHARE_BUTTON:
                // parseBoolean yields true only for "true", ignoring case; null or any other text
                // gives false.
                view.setShowShareButton(Boolean.parseBoolean(bean.param1));
                break;
            case SHOW_HEADER:
                view.setShowHeader(Boolean.parseBoolean(bean.param1));
                break;
            case SHOW_REFRESH:
                view.setShowRefresh(Boolean.parseBoolean(bean.param1));
                break;
            case LOADING:
                // The parameter must be integer text, such as the "1" sent by saveImage; other
                // text throws NumberFormatException on the UI thread.
                view.onLoading(Integer.parseInt(bean.param1));
                break;
            case HIDE_LOADING:
                view.hideLoading();
                break;
            case SAVE_IMAGE_RESPONSE:
                view.saveImageResponse(bean.param1, bean.param2);
                break;
            case MESSAGE_DATA:
                view.getMessageData(bean.param1, bean.param2);
                break;
            case TOAST:
                // The parameter is a string resource id written as text, so parsing it gives back
                // the original id.
                view.toast(Integer.parseInt(bean.param1));
                break;
            case ALI_RESP:
                // The unchecked cast relies on ALI_RESP being sent only with the map from payV2.
                view.handleAliRespEvent((Map<String, String>) bean.object);
                break;
            case WX_RESP:
                view.handleWXRespEvent((BaseResp) bean.object);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
