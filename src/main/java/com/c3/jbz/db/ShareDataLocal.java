package com.c3.jbz.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.c3.jbz.app.C3App;

/**
 * The app's small settings (theme colour, domain, user id …) in SharedPreferences.
 */
public class ShareDataLocal {
    private final SharedPreferences preferences;

    private ShareDataLocal(Context context) {
        preferences = context.getSharedPreferences("jbz", Context.MODE_PRIVATE);
    }

    public static ShareDataLocal as() {
        return new ShareDataLocal(C3App.getInstance());
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
