package com.chuanglan.shanyan_sdk.c;

import com.chuanglan.shanyan_sdk.b_2;
import com.chuanglan.shanyan_sdk.utils.AbObtainUtil;
import com.chuanglan.shanyan_sdk.utils.AbUniqueCodeUtil;
import com.chuanglan.shanyan_sdk.utils.AppStringUtils;
import com.chuanglan.shanyan_sdk.utils.AppSysMgr;

import java.util.HashMap;
import java.util.Map;

class b  implements Runnable {
    final a d;
    final String a_3;
    final String b;
    final String c;

    b(a owner, String tradeType, String code, String msg) {
        this.d = owner;
        this.a_3 = tradeType;
        this.b = code;
        this.c = msg;
    }

    @Override
    public void run() {
        // sequenceNum is the UUID followed by the timestamp.
        String randoms = AbUniqueCodeUtil.getUUID();
        String timeStamp = AbUniqueCodeUtil.getNetworkTime();
        String sequenceNum = randoms+timeStamp;
        String device = AppSysMgr.failGetManufacturer();
        String telecom = AppSysMgr.getSysCarrier(d.c);
        String mobile =AppSysMgr.getMNC(d.c);
        //获取当前网络时间
        String networkTime = AbUniqueCodeUtil.getNetworkTime();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", d.d);
        params.put("randoms", randoms);
        params.put("timestamp", timeStamp);
        params.put("sequenceNum", sequenceNum);
        params.put("device", device);
        params.put("tradeType", a_3);
        params.put("telecom", telecom);
        params.put("mobile", mobile);
        params.put("code", b);
        params.put("msg", c);
        params.put("errorTime", networkTime);
        // The sign covers every parameter and is computed even when nothing is sent.
        String sign = AbObtainUtil.getSign(params, d.e);


        // If any of these is empty, the report is silently dropped. device, mobile, code and msg
        // may be empty.
        if (!AppStringUtils.isEmpty(d.d) && !AppStringUtils.isEmpty(d.e)
                && !AppStringUtils.isEmpty(randoms) && !AppStringUtils.isEmpty(timeStamp) && !AppStringUtils.isEmpty(telecom)) {
            Map<String, String> paramsData = com.chuanglan.shanyan_sdk.b.h.a().a(d.d, randoms, timeStamp,
                            sequenceNum, device, a_3, telecom, mobile, b, c, networkTime,sign);
            com.chuanglan.shanyan_sdk.b.a headersUtil = new com.chuanglan.shanyan_sdk.b.a(b_2.d);
            headersUtil.a(paramsData, new c(this));
        }
    }
}
