package com.chuanglan.shanyan_sdk.c;

class i implements Runnable {
    final h a;

    i(h owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        // Any exception is swallowed, so a failing d() silently skips a.a(a.j).
        try {
            a . d();

            a.a(a.j);
        }
        catch (Exception e) {
        }
    }
}
