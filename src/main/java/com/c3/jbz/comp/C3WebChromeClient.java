package com.c3.jbz.comp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c3.jbz.eventbus.LoadErrorEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A tab page's chrome: the progress bar, the header title, and the file chooser, whose result
 * comes back through the fragment's onActivityResult.
 */
public class C3WebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST = 1001;
    /**
     * Titles of the WebView's own error page and of server error pages; a bare number is not
     * one, as a mall page title may hold a price.
     */
    private static final String[] ERROR_TITLES = {"网页无法打开", "找不到网页", "Webpage not available", "Not Found",
            "Internal Server Error", "Bad Gateway", "Service Unavailable"};

    private final Fragment fragment;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * @param activity the activity that holds the fragment
     */
    public C3WebChromeClient(Activity activity, Fragment fragment, ProgressBar progressBar, TextView titleView) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.titleView = titleView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title == null) {
            return;
        }
        for (String error : ERROR_TITLES) {
            if (title.contains(error)) {
                EventBus.getDefault().post(new LoadErrorEvent(true));
                return;
            }
        }
        if (!title.contains("http")) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        fragment.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
        return true;
    }

    /**
     * Hands the picked file, or nothing, to the page that asked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }
}
