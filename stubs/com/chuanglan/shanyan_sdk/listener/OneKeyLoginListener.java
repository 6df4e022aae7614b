// Stand-in for the one-key-login SDK's result callback.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getPhoneCode(int code, String result);
}
