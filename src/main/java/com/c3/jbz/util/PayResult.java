/*
 * Keeps only the resultStatus entry of a raw result map; a null map leaves the status null.
 */
package com.c3.jbz.util;

import java.util.Map;

/**
 * Alipay's answer, read for its resultStatus (9000 paid, 6001 cancelled …).
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
