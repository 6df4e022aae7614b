/*
 * Applies one colour to the window's status bar and to the support action bar, within the limits
 * below.
 */
package com.c3.jbz.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Colours the status bar and, where the screen has one, the action bar.
 */
public class ToolbarUtil {
    private ToolbarUtil() {
    }

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds, or the status bar colour set on the
            // next line does not take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
        // A plain Activity, or one with no support action bar, gets only the status bar colour;
        // before Lollipop it gets nothing at all.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
    }
}
