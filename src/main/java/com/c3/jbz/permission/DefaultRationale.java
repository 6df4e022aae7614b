/*
 * Shows a dialog that cannot be dismissed by tapping outside it. The dialog lists the asked-for
 * permissions, one per line, and hands the user's choice back to the permission library through
 * the RequestExecutor: continue asks again, cancel ends the request.
 */
package com.c3.jbz.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.c3.jbz.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * Tells the user why the permissions are asked for again, and lets them go on or stop.
 */
public class DefaultRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // transformText turns permission names into readable labels, and joining them with
        // newlines gives one label per line in the message.
        String names = TextUtils.join("\n", Permission.transformText(context, permissions));
        // With cancelling turned off, the user must press one of the two buttons, so the executor
        // always receives execute or cancel.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.alert_title)
                .setMessage(context.getString(R.string.permission_rationale, names))
                .setPositiveButton(R.string.permission_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The permission request is resumed and asked again.
                        executor.execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request ends, and the library reports the permissions as denied.
                        executor.cancel();
                    }
                })
                .show();
    }
}
