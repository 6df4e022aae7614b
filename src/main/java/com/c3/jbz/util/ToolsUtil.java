/*
 * Reads the stored theme colour string and hands it to ToolbarUtil, which colours the status bar
 * and the action bar.
 */
package com.c3.jbz.util;

import android.app.Activity;
import android.graphics.Color;

import com.c3.jbz.common.Constants;
import com.c3.jbz.db.ShareDataLocal;

public class ToolsUtil {
    private ToolsUtil() {
    }

    /**
     * The status bar in the stored theme colour.
     */
    public static void setStatusBarColor(Activity activity) {
        // Falls back to #FF3A393E when nothing is stored; Color.parseColor throws
        // IllegalArgumentException if the stored value is malformed.
        ToolbarUtil.setColor(activity, Color.parseColor(ShareDataLocal.as().getStringValue(Constants.MAIN_COLOR, "#FF3A393E")));
    }
}
