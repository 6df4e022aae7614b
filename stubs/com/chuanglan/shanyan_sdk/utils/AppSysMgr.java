// Stand-in for the one-key-login SDK's device and SIM facts.
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AppSysMgr {
    /** The maker of the device, "" if unknown. */
    public static String failGetManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /** CMCC, CUCC or CTCC from the SIM's MCC+MNC; "" for any other or no SIM. */
    public static String getSysCarrier(Context context) {
        switch (simOperator(context)) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return "";
        }
    }

    /** The SIM's mobile network code (the digits after the 3-digit MCC), "" without a SIM. */
    public static String getMNC(Context context) {
        String operator = simOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String simOperator(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        return operator == null ? "" : operator;
    }
}
