package com.c3.jbz.view;

import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

/**
 * A tab page: a WebView whose page reaches the app through the bridge.
 */
public interface MainView extends MvpView {
    void loadMainPage(String url);

    /**
     * Loads the page with the bridge object that the page reaches as androidInvoker.
     */
    void initMainPage(String url, Object jsObject);

    /**
     * @param type index into the pd_titles array
     */
    void onLoading(int type);

    void hideLoading();

    void toast(int msgId);

    void showKefu();

    void openWeXin();

    void shanyanLogin();

    void login();

    void checkTopLevelPage();

    void handleWXRespEvent(BaseResp resp);

    void handleAliRespEvent(Map<String, String> result);

    void saveImageResponse(String methodName, String result);

    void getMessageData(String methodName, String data);

    void setShowShareButton(boolean isShow);

    void setShowHeader(boolean isShow);

    void setShowRefresh(boolean isShowRefresh);
}
