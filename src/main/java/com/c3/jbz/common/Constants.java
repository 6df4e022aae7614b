/*
 * Holds shared string constants: a base address for HTTP requests and the key names used for theme
 * colours, an anti-colour flag and a domain.
 */
package com.c3.jbz.common;

public class Constants {
    public static final String HTTP_BASE_URL = "https://api.253.com/";

    /**
     * 动态主题色
     */
    public static final String THEME = "theme";
    public static final String MAIN_COLOR = "mainColor";
    public static final String SECONDARY_COLOR = "secondaryColor";
    public static final String IS_ANTI_COLOR = "isAntiColor";
    public static final String DOMAIN = "domain";
}
