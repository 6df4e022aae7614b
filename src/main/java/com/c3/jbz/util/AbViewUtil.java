/*
 * Static helpers that show the given text as a toast, either for the short duration or for the
 * long one.
 */
package com.c3.jbz.util;

import android.content.Context;
import android.widget.Toast;

public class AbViewUtil {
    private AbViewUtil() {
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
