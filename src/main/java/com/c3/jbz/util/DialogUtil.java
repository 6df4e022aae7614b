/*
 * Keeps at most one progress dialog in a static field; showing a new one first dismisses the old
 * one, so only the latest dialog stays on screen.
 */
package com.c3.jbz.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while one-key login runs.
 */
public class DialogUtil {
    private static ProgressDialog progressDialog;

    private DialogUtil() {
    }

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so nothing keeps a reference
        // to the old dialog afterwards.
        progressDialog = null;
    }
}
