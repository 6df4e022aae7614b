package com.c3.jbz.http;

public class Api {
    //通用
    public static final String APP_VERSION_CONFIG = "https://api.example/public/appVersionConfig.do";



}
