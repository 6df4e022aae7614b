/*
 * Holds endpoint URL constants for version configuration, sending a login code and logging in.
 */
package com.c3.jbz.http;

public class Api {
    //通用
    public static final String APP_VERSION_CONFIG = "https://api.example/public/appVersionConfig.do";
    //登录
    public static final String SEND_LOGIN_CODE = "https://api.example/public/sendLoginCode.do";
    public static final String LOGIN = "https://api.example/public/login.do";



}
