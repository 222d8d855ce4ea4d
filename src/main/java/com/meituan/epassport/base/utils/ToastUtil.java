/*
 * Shows a short message either as a centered toast with a custom layout or, failing that, as a
 * snackbar through SnackBarHelper. On API 24 and below with notifications enabled, the toast path
 * is taken and the toast is remembered weakly so that cancelCurrentToast can dismiss it. Otherwise
 * a context that is an unfinished Activity gets a centered snackbar, anchored to the given view if
 * there is one. The Safely variants swallow BadTokenException from the window manager.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.meituan.epassport.base.R;

import java.lang.ref.WeakReference;

public class ToastUtil {

    /**
     * Weak so this field does not keep a toast reachable; get() returns null before any toast is
     * shown and after collection.
     */
    private static WeakReference<Toast> lastToast = new WeakReference<>(null);

    public static void showToast(Context context, String msg) {
        showToastWithView(context, msg, null);
    }

    public static void showToastSafely(Context context, String msg) {
        try {
            showToast(context, msg);
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    public static void showToastWithViewSafely(Context context, String msg, View anchorView) {
        try {
            showToastWithView(context, msg, anchorView);
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    public static void showToastWithView(Context context, String msg, View anchorView) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // API 24 及以下且通知可用时显示居中 Toast，否则在 Activity 上显示 SnackBar
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (notificationManagerCompat.areNotificationsEnabled()) {
                Toast toast = new Toast(context);
                View view = LayoutInflater.from(context).inflate(R.layout.epassport_center_toast, null);
                ((TextView) view.findViewById(R.id.text)).setText(msg);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                // Only toasts from this path are recorded, so cancelCurrentToast never dismisses a
                // snackbar.
                lastToast = new WeakReference<>(toast);
                return;
            }
        }
        // A context that is not an Activity shows nothing on newer APIs, or when notifications are
        // off.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                SnackBarHelper.Builder builder = new SnackBarHelper.Builder();
                builder.message(msg);
                if (anchorView != null) {
                    builder.anchorView(anchorView);
                }
                // A nonzero gravity makes SnackBarHelper use the builder's margins, which are all
                // zero here.
                builder.gravity(Gravity.CENTER);
                builder.show(activity);
            }
        }
    }

    public static void cancelCurrentToast() {
        Toast toast = lastToast.get();
        if (toast != null) {
            toast.cancel();
        }
    }
}
