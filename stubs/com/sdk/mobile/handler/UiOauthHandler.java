// Stand-in for the China Unicom login SDK's handle on its auth page; finish() closes the page.
package com.sdk.mobile.handler;

public class UiOauthHandler {
    private Runnable onClose;

    public UiOauthHandler(Runnable onClose) {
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
