/*
 * Reloads the oldest entry of a WebView's history; the list must hold at least one item.
 */
package com.c3.jbz.util;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

public class WebViewUtils {
    public static final void loadFirstHistoryUrl(WebBackForwardList historyList, WebView webview){
        //加载历史列表中的第一个链接
        String historyUrl = historyList.getItemAtIndex(0).getUrl();
        webview.loadUrl(historyUrl);
    }
}
