/*
 * Shows, in the launching Activity, a message sent by an Activity it started. SnackBarHelper
 * registers one instance per launch on the launcher's filter action. onReceive first unregisters
 * the instance, then reads the message and position extras and builds the bar through
 * SnackbarBuilder on the launcher.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * 收到消息后注销自身，并在Activity中展示SnackBar
 */
class SnackBarReceiver extends BroadcastReceiver {
    /**
     * Held weakly so a pending registration does not keep a destroyed launcher alive. When get()
     * returns null, nothing is shown.
     */
    WeakReference<Activity> activityRef;

    SnackBarReceiver(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering before any check means each instance handles one broadcast, even when it
        // ends up showing nothing.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (intent == null) return;
            String message = intent.getStringExtra(SnackBarHelper.EXTRA_MESSAGE);
            boolean showBottom = intent.getBooleanExtra(SnackBarHelper.EXTRA_SHOW_BOTTOM, false);
            if (!TextUtils.isEmpty(message)) {
                // With showBottom the bar sits 50dp above the bottom edge, centred horizontally.
                // Otherwise it is centred with no margin.
                SnackbarBuilder.makeForActivity(activity, message, Snackbar.LENGTH_SHORT)
                        .setGravity(showBottom ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER)
                        .setMargins(0, 0, 0, showBottom ? SnackbarBuilder.dpToPx(activity, 50.0F) : 0)
                        .show();
            }
        }
    }
}
