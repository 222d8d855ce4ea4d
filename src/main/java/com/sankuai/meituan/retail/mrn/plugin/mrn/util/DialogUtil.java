package com.sankuai.meituan.retail.mrn.plugin.mrn.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that a permission the plug-in needs was not given.
 */
public class DialogUtil {

    public static void showPermissionDialog(Activity activity, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
