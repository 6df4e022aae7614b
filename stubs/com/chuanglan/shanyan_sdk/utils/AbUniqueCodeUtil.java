// Stand-in for the one-key-login SDK's random and time values.
package com.chuanglan.shanyan_sdk.utils;

import java.util.UUID;

public class AbUniqueCodeUtil {
    /** 32 hex digits, random. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Milliseconds since 1970, from the device clock. */
    public static String getNetworkTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
