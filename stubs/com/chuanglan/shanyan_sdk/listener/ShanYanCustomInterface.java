// Stand-in for the one-key-login SDK's custom auth-page control callback.
package com.chuanglan.shanyan_sdk.listener;

import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(View view, CtOauthHandler handler);
}
