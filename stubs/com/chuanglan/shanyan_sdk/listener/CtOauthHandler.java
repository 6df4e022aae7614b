// Stand-in for the one-key-login SDK's handle on its auth page; finish() closes the page.
package com.chuanglan.shanyan_sdk.listener;

public class CtOauthHandler {
    private Runnable onClose;

    public CtOauthHandler(Runnable onClose) {
        this.onClose = onClose;
    }

    public void finish() {
        Runnable close = onClose;
        onClose = null;
        if (close != null) {
            close.run();
        }
    }
}
