// Stand-in for the one-key-login SDK's pre-init task holder; c.i in src/main is its task.
package com.chuanglan.shanyan_sdk.c;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.chuanglan.shanyan_sdk.utils.AppSysMgr;

public class h {
    final Context j;
    /** The SIM's carrier, found by the pre-init; null until it has run. */
    private volatile String k;
    private Thread task;

    public h(Context context) {
        j = context;
    }

    /** Throws without a ready SIM, so that c.i skips a(j). */
    void d() {
        TelephonyManager tm = (TelephonyManager) j.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            throw new IllegalStateException("SIM not ready");
        }
    }

    void a(Context context) {
        k = AppSysMgr.getSysCarrier(context);
    }

    public synchronized void start() {
        task = new Thread(new i(this));
        task.start();
    }

    /** Waits up to millis for a started pre-init and returns the carrier it found, "" if none. */
    public String carrier(long millis) throws InterruptedException {
        Thread t;
        synchronized (this) {
            t = task;
        }
        if (t != null) {
            t.join(millis);
        }
        return k == null ? "" : k;
    }
}
