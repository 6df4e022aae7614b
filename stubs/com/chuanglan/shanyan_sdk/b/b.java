// Stand-in for the one-key-login SDK's HTTP response handler.
package com.chuanglan.shanyan_sdk.b;

public abstract class b {
    /** The body of a successful reply. */
    public abstract void a(byte[] body);

    /** A failed request: no reply or an HTTP error status. */
    public abstract void a(String error);
}
