// Stand-in for the China Unicom login SDK's custom auth-page control callback.
package com.sdk.base.api;

import android.view.View;

import com.sdk.mobile.handler.UiOauthHandler;

public interface OnCustomViewListener {
    void onClick(View view, UiOauthHandler handler);
}
