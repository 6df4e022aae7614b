/*
 * Runnable that gathers device, carrier and time details together with a trade type, code and
 * message, signs them and sends them off. All values are read when run executes, not when the
 * object is built. Nothing is sent unless the required fields are present.
 */
package com.chuanglan.shanyan_sdk.c;

import com.chuanglan.shanyan_sdk.b_2;
import com.chuanglan.shanyan_sdk.utils.AbObtainUtil;
import com.chuanglan.shanyan_sdk.utils.AbUniqueCodeUtil;
import com.chuanglan.shanyan_sdk.utils.AppStringUtils;
import com.chuanglan.shanyan_sdk.utils.AppSysMgr;

import java.util.HashMap;
import java.util.Map;

class b  implements Runnable {
    final a owner;
    final String tradeType;
    final String code;
    final String msg;

    b(a owner, String tradeType, String code, String msg) {
        this.owner = owner;
        this.tradeType = tradeType;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        String randoms = AbUniqueCodeUtil.getUUID();
        String timeStamp = AbUniqueCodeUtil.getNetworkTime();
        // sequenceNum joins the UUID and the timestamp, e.g. "u1" and "99" give "u199".
        String sequenceNum = randoms+timeStamp;
        String device = AppSysMgr.failGetManufacturer();
        String telecom = AppSysMgr.getSysCarrier(owner.c);
        String mobile =AppSysMgr.getMNC(owner.c);
        //获取当前网络时间
        String networkTime = AbUniqueCodeUtil.getNetworkTime();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", owner.d);
        params.put("randoms", randoms);
        params.put("timestamp", timeStamp);
        params.put("sequenceNum", sequenceNum);
        params.put("device", device);
        params.put("tradeType", tradeType);
        params.put("telecom", telecom);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("msg", msg);
        // errorTime comes from a second getNetworkTime call, so it can differ from timestamp.
        params.put("errorTime", networkTime);
        // The signature covers every parameter and uses owner.e as the key; it is computed even
        // when the check below stops the send.
        String sign = AbObtainUtil.getSign(params, owner.e);


        // Only owner.d, owner.e, randoms, timeStamp and telecom must be non-empty; device, mobile,
        // code and msg may be empty, and when the check fails run returns without sending.
        if (!AppStringUtils.isEmpty(owner.d) && !AppStringUtils.isEmpty(owner.e)
                && !AppStringUtils.isEmpty(randoms) && !AppStringUtils.isEmpty(timeStamp) && !AppStringUtils.isEmpty(telecom)) {
            // The values are passed by position, so their order must match the callee's
            // parameters.
            Map<String, String> paramsData = com.chuanglan.shanyan_sdk.b.h.a().a(owner.d, randoms, timeStamp,
                            sequenceNum, device, tradeType, telecom, mobile, code, msg, networkTime,sign);
            com.chuanglan.shanyan_sdk.b.a headersUtil = new com.chuanglan.shanyan_sdk.b.a(b_2.d);
            headersUtil.a(paramsData, new c(this));
        }
    }
}
