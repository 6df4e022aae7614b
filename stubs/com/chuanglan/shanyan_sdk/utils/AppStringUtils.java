// Stand-in for the one-key-login SDK's string helper.
package com.chuanglan.shanyan_sdk.utils;

public class AppStringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
