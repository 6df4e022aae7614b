// Stand-in for the one-key-login SDK's reader of the error-report reply.
package com.chuanglan.shanyan_sdk.c;

import android.util.Log;

import com.chuanglan.shanyan_sdk.b.e;

class c extends e {
    static final String TAG = "OneKeyLoginReport";
    final b owner;

    c(b owner) {
        this.owner = owner;
    }

    @Override
    public void b(String content) {
        Log.d(TAG, "report " + owner.code + " answered: " + content);
    }

    @Override
    public void a(String error) {
        Log.w(TAG, "report " + owner.code + " failed: " + error);
    }
}
