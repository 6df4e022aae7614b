package com.c3.jbz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.c3.hlrx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_hlrx";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.1.1";
  // Fields from product flavor: flavor_hlrx
  public static final String WEB_JS_NAME_ISTOP = "javascript:isTopLevelPage()";
  public static final String WEB_JS_NAME_goShare = "javascript:goShare()";
  public static final String KEY_USERID = "KEY_USERID";
  public static final String KEY_HAVE_MSG = "KEY_HAVE_MSG";
  public static final String KEY_HAVE_KEFU = "KEY_HAVE_KEFU";
  public static final String KEY_ALI_APPID = "KEY_ALI_APPID";
  public static final String KEY_WX_APPID = "KEY_WX_APPID";
  public static final String KEY_OTHER_URL = "KEY_OTHER_URL";
  public static final String WEB_JS_NAME_handleWXRespEvent = "javascript:handleWXRespEvent(%d,%d,\'%s\')";
  public static final String WEB_JS_NAME_handleALIRespEvent = "javascript:handleALIRespEvent(\'%s\')";
  public static final String WEB_JS_NAME_saveImageRespEvent = "javascript:handleSaveImage(\'%s\')";
  public static final String siteId = "1858";
  public static final String serverDomain = "https://wx.mall.example";
  public static final String domain = "https://m.mall.example";
  public static final String newMallDomain = "https://h5.mall.example";

  public static final String buglyAppId = "BUGLY_APP_ID";
  public static final String buglyAppKey = "BUGLY_APP_KEY";
  public static final String SUFFIX_USER_AGENT = ";JBZBrowser";

  public static final int MSG_TYPE_NORMAL = 0;
  public static final int MSG_TYPE_NOTICE = 1;
  public static final int MSG_TYPE_LOGISTICS = 2;
  public static final String KEY_MSG_TYPE = "messageType";
  public static final String KEY_MSG_CONTENT = "messageContent";
  public static final int LIST_MAX_LEN = 100;
  public static final String syAppId = "";
  public static final String syAppKey = "";
  public static final boolean LOG_DEBUG = false;
}
