package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * A permission the user refused: a dialog says why it is needed, and its positive button opens the
 * app's detail page in the system settings, where the permission can be granted.
 */
public final class OpenDetailPageUtil {

    private OpenDetailPageUtil() {
    }

    public static void showDialog(Activity activity, String title, String message, String positive, String negative) {
        if (ViewUtil.isActivityUnavailable(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(negative, null)
                .show();
    }
}
