// Stand-in for the one-key-login SDK's error-report manager; c.b in src/main sends each report.
package com.chuanglan.shanyan_sdk.c;

import android.content.Context;

public class a {
    volatile Context c;
    volatile String d;
    volatile String e;

    public void set(Context context, String appId, String appKey) {
        c = context;
        d = appId;
        e = appKey;
    }

    /** Sends the report on its own thread; c.b drops it while appId or appKey is empty. */
    public void report(String tradeType, int code, String msg) {
        new Thread(new b(this, tradeType, String.valueOf(code), msg)).start();
    }
}
