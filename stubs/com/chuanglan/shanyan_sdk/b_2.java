// Stand-in for the one-key-login SDK's address book: where error reports go.
package com.chuanglan.shanyan_sdk;

public class b_2 {
    public static final String d = "https://api.253.com/report/error";
}
