/*
 * Shows Android toasts from any thread. Each public entry resolves the application from
 * CommonAgent, drops the request when there is no application or the text is empty, and posts
 * creation and display to the main looper. The text last handed to a toast is kept in a static
 * field so that error logs from the handler wrapper can name it. On API 25 only, reflection
 * replaces the toast's internal handler with a wrapper that catches and logs exceptions thrown
 * while the toast's messages are dispatched.
 */
package com.meituan.banma.base.common.utils;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;

import java.lang.reflect.Field;

public class BmToast {
    public static final String TAG = "BmToast";
    /**
     * Bound to the main looper, so toasts are always created and shown on the UI thread, whichever
     * thread the caller is on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only inside the posted runnable on the main thread, and read by HandlerWrapper when
     * it logs a failure.
     */
    private static String content;

    public static void showResource(@StringRes int stringId) {
        showResourceToast(stringId, true);
    }

    public static void showResourceToast(@StringRes int stringId, boolean isShort) {
        Application context = CommonAgent.getApplication();
        if (context == null) {
            LogUtils.logDebug(TAG, "context is null!");
            return;
        }
        CharSequence text;
        try {
            text = context.getResources().getText(stringId);
        } catch (Resources.NotFoundException e) {
            LogUtils.logThrowable(TAG, e);
            // A missing resource id becomes empty text, which showToastWithGravity then drops, so
            // no toast appears.
            text = "";
        }
        // A gravity of 0 keeps the platform's default position, because only positive values are
        // applied.
        showToastWithGravity(text, isShort, 0);
    }

    public static void showLongToast(CharSequence text) {
        showToastWithGravity(text, false, 0);
    }

    public static void showToast(CharSequence text, boolean isShort) {
        showToastWithGravity(text, isShort, 0);
    }

    public static void showToastWithGravity(final CharSequence text, final boolean isShort, final int gravity) {
        final Application context = CommonAgent.getApplication();
        // TextUtils.isEmpty treats null as empty, so null text is also only logged and never
        // shown.
        if (context == null || TextUtils.isEmpty(text)) {
            LogUtils.logDebug(TAG, "context is null! content=" + text);
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Recorded before makeText so a later exception in the toast's handler can
                    // report which text caused it.
                    content = text.toString();
                    Toast toast = Toast.makeText(context, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                    // For example, Gravity.TOP (48) is applied with zero x and y offsets.
                    if (gravity > 0) {
                        toast.setGravity(gravity, 0, 0);
                    }
                    // The wrap must come before show() so that messages the toast posts once shown
                    // pass through the wrapper.
                    applyApi25Fix(toast);
                    toast.show();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "show toast fail! content=" + text);
                    LogUtils.logThrowable(TAG, e);
                }
            }
        });
    }

    static String getContent() {
        return content;
    }

    public static void applyApi25Fix(Toast toast) {
        // N_MR1 is API 25; on every other version the toast keeps its own handler.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        ToastCompatForApi25.wrapToastHandler(toast);
    }

    static class ToastCompatForApi25 {
        private static final String TAG = "ToastCompatForApi25";
        /**
         * Both fields are resolved once in the static block; if the lookup fails they stay null,
         * and wrapToastHandler's call then throws, which its catch logs.
         */
        private static Field mTNField;
        private static Field mHandlerField;

        static {
            try {
                mTNField = Toast.class.getDeclaredField("mTN");
                mTNField.setAccessible(true);
                // mHandler is looked up on the declared type of the mTN field, not on a fixed
                // class name.
                mHandlerField = mTNField.getType().getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);
            } catch (Exception e) {
                LogUtils.logThrowable(TAG, e);
            }
        }

        static void wrapToastHandler(Toast toast) {
            try {
                Object tn = mTNField.get(toast);
                Handler handler = (Handler) mHandlerField.get(tn);
                // The original handler is kept as the delegate, so the toast behaves as before and
                // only exceptions change.
                mHandlerField.set(tn, new HandlerWrapper(handler));
            } catch (Exception e) {
                LogUtils.logThrowable(TAG, e);
            }
        }

        /**
         * The implicit super() binds the wrapper to the calling thread's looper, which is the main
         * looper because wrapping runs inside the posted runnable.
         */
        static class HandlerWrapper extends Handler {
            private Handler target;

            HandlerWrapper(Handler target) {
                this.target = target;
            }

            @Override
            public void dispatchMessage(Message msg) {
                try {
                    // An exception from the original handler is logged here instead of propagating
                    // out of the main looper.
                    target.dispatchMessage(msg);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "dispatchMessage fail! content=" + BmToast.getContent());
                    LogUtils.logThrowable(TAG, e);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                try {
                    target.handleMessage(msg);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "handleMessage fail! content=" + BmToast.getContent());
                    LogUtils.logThrowable(TAG, e);
                }
            }
        }
    }
}
