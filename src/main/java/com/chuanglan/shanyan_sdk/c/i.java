package com.chuanglan.shanyan_sdk.c;

class i implements Runnable {
    final h owner;

    i(h owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Any exception is swallowed, so a failing d() silently skips owner.a(owner.j).
        try {
            owner.d();

            owner.a(owner.j);
        }
        catch (Exception e) {
        }
    }
}
