package com.c3.jbz.app;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.net.Uri;
import android.text.TextUtils;

import com.c3.jbz.BuildConfig;
import com.c3.jbz.common.Constants;
import com.c3.jbz.db.AppDatabase;
import com.c3.jbz.db.ShareDataLocal;

/**
 * The application: the tab pages' addresses, built from the domain that the update check stored
 * (else the built-in one) and the site id.
 */
public class C3App extends Application {
    private static C3App instance;
    private AppDatabase database;

    public static C3App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The app's Room database, opened once.
     */
    public synchronized AppDatabase getDatabase() {
        if (database == null) {
            database = Room.databaseBuilder(this, AppDatabase.class, "jbz.db").build();
        }
        return database;
    }

    private String getDomain() {
        String domain = ShareDataLocal.as().getStringValue(Constants.DOMAIN, "");
        return TextUtils.isEmpty(domain) ? BuildConfig.domain : domain;
    }

    /**
     * Whether a page is on the domain that the tab pages come from.
     */
    public boolean isOwnPage(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(getDomain()).getHost());
    }

    private String getPageUrl(String page) {
        return getDomain() + "/mobile/" + page + "?siteId=" + BuildConfig.siteId;
    }

    /**
     * 首页
     */
    public String getServerUrl() {
        return getPageUrl("index.html");
    }

    /**
     * 消息
     */
    public String getAppMessageUrl() {
        return getPageUrl("appMessage.html");
    }

    /**
     * 客服: the user id goes in place of %s.
     */
    public String getCustomerUrl() {
        return getPageUrl("kefu.html") + "&userId=%s";
    }

    /**
     * 购物车
     */
    public String getShopCartUrl() {
        return getPageUrl("shopCart.html");
    }

    /**
     * 个人中心
     */
    public String getPersonUrl() {
        return getPageUrl("person.html");
    }
}
