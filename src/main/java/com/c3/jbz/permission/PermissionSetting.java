/*
 * For permissions that were denied for good, shows a dialog with their readable names, one per
 * line. The positive button opens the app's system settings page through the library's
 * SettingService. The negative button calls cancel.
 */
package com.c3.jbz.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.c3.jbz.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * For permissions denied for good: offers the app's settings page, where they can be granted.
 */
public class PermissionSetting {
    /**
     * Used both to build the dialog and to create the settings service, so it needs to be an
     * activity context that can show a dialog.
     */
    private final Context context;

    public PermissionSetting(Context context) {
        this.context = context;
    }

    /**
     * The list may hold several permissions; they all appear in one dialog.
     */
    public void showSetting(List<String> permissions) {
        // Created before the dialog and captured by both buttons, so whichever button is pressed
        // acts on the same service.
        final SettingService settingService = AndPermission.permissionSetting(context);
        String names = TextUtils.join("\n", Permission.transformText(context, permissions));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.alert_title)
                .setMessage(context.getString(R.string.permission_always_denied, names))
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's settings page, where the permissions can be turned on by
                        // hand.
                        settingService.execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports back to the library that the user declined to go to settings.
                        settingService.cancel();
                    }
                })
                .show();
    }
}
