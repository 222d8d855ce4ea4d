/*
 * Shows short text messages through SnackbarProxy, attached to an activity's content view, a given
 * view, a dialog or a popup. Each entry point returns without showing anything when its target is
 * null or the text is empty. toast2 adds fallbacks: first the given context, then the top activity
 * from ActivityManager, and finally only logging the text.
 */
package com.meituan.sankuai.navisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.meituan.sankuai.navisdk.init.ActivityManager;
import com.meituan.sankuai.navisdk.shadow.proxy.SnackbarProxy;
import com.sankuai.andytools.LogUtils;

public class ToastUtil {

    static String TAG = ToastUtil.class.getSimpleName();
    public static final int DEFAULT_DURATION = 3000;

    public static void showWithIcon(Activity activity, String text, boolean isCenterIcon, Drawable icon) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setImageDrawable(icon);

        // The third argument is 0 for a centered icon and -1 otherwise; in showSnackbar this same
        // slot carries the duration.
        new SnackbarProxy(ViewHelper.getContentView(activity), text, isCenterIcon ? 0 : -1)
                .addLeftView(imageView).show();
    }

    /**
     * Returns the shown proxy so the caller can keep it, or null when nothing was shown.
     */
    public static SnackbarProxy showSnackbar(View view, String text, int duration) {
        if (view == null || TextUtils.isEmpty(text)) {
            return null;
        }

        SnackbarProxy snackbar = new SnackbarProxy(view, text, duration);
        snackbar.show();
        return snackbar;
    }

    public static void showSnackbarInActivity(Activity activity, String text, int duration) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }

        new SnackbarProxy(ViewHelper.getContentView(activity), text, duration).show();
    }

    public static void showInDialog(Dialog dialog, String text) {
        if (dialog == null || TextUtils.isEmpty(text)) {
            return;
        }

        new SnackbarProxy(dialog, text, -1).show();
    }


    public static void toast2(Context context, String text) {

        // Succeeds only for an Activity with a non-null content view and non-empty text; the
        // branches below run only after this attempt fails.
        if (tryToast(context, text)) return;


        // get shadowActivity to toast
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null) {
                // Reached when tryToast failed for an Activity, for example because its content
                // view was null, so the builder is used on the activity itself instead.
                SnackbarProxy.builder(activity, text, 0).show();
            }
            return;
        }

        // if the context is not activity, then dump the top shadowActivity to toast
        if (ActivityManager.getTopActivity() != null) {
            // The result of this second attempt is ignored, and the method returns either way.
            tryToast(ActivityManager.getTopActivity(), text);
            return;
        }

        LogUtils.logInfo(TAG, "toast text:" + text);
    }

    public static void showInView(View view, String text) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }

        new SnackbarProxy(view, text, -1).show();
    }


    public static void showInPopup(PopupWindow popup, String text) {
        if (popup == null || TextUtils.isEmpty(text)) {
            return;
        }

        new SnackbarProxy(popup, text, -1).show();
    }

    /**
     * 尝试使用该Activity进行toast
     */
    public static boolean tryToast(Context activity, String text) {
        // Returns true only after a snackbar was shown, so callers can try another target when it
        // returns false.
        if (activity != null && !TextUtils.isEmpty(text)) {
            View contentView = ViewHelper.getContentView(activity);
            if (contentView != null) {
                new SnackbarProxy(contentView, text, 0).show();
                return true;
            }
            Log.d(TAG, "toast() called error with: activity = [" + activity + "], text = [" + text + "]");
        }
        return false;
    }


}
