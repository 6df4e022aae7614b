// Stand-in for the one-key-login SDK's builder of the error-report form.
package com.chuanglan.shanyan_sdk.b;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    public Map<String, String> a(String appId, String randoms, String timestamp, String sequenceNum, String device,
                                 String tradeType, String telecom, String mobile, String code, String msg,
                                 String errorTime, String sign) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("sequenceNum", sequenceNum);
        params.put("device", device);
        params.put("tradeType", tradeType);
        params.put("telecom", telecom);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("msg", msg);
        params.put("errorTime", errorTime);
        params.put("sign", sign);
        return params;
    }
}
