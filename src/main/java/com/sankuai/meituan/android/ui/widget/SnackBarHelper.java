/*
 * Carries a message from a finishing Activity back to the Activity that started it, over a local
 * broadcast, where it is shown as a snackbar. The starter calls startActivityWithReceiver or
 * startActivityForResultWithReceiver, which puts a filter string built from its own hashCode on
 * the outgoing intent and registers a SnackBarReceiver for that action. The started Activity
 * stores text in the static messages map with setMessage, keyed by its own hashCode, then calls
 * finishWithMessage. That reads and clears the entry, broadcasts it on the filter from its intent,
 * and finishes. The map is shared static state, so an entry stays until it is removed.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 在Activity finish时，通过本地广播把消息交给启动它的Activity，由其展示SnackBar。
 *
 * 用法：startActivityWithReceiver()/startActivityForResultWithReceiver() 启动目标Activity，
 * 目标Activity中 setMessage() 后调用 finishWithMessage() 展示SnackBar。
 */
public class SnackBarHelper {
    /**
     * Intent extra keys. broadcastAndFinish reads the start intent with the literals "filter" and
     * "showBottom", which equal these values, so changing a constant alone would break the link.
     */
    public static final String EXTRA_FILTER = "filter";
    public static final String EXTRA_SHOW_BOTTOM = "showBottom";
    public static final String EXTRA_MESSAGE = "message";

    // 以Context的hashCode为key保存待展示的消息
    private static SparseArray<String> messages = new SparseArray<>();

    /**
     * The entry is removed before the broadcast, so a stored message is sent at most once. With
     * nothing stored, getMessage gives an empty string, and the receiver then shows nothing.
     */
    public static void finishWithMessage(Activity activity) {
        String message = getMessage(activity);
        removeMessageFor(activity);
        broadcastAndFinish(activity, message);
    }

    public static void broadcastAndFinish(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        String filter = intent.getStringExtra("filter");
        boolean showBottom = intent.getBooleanExtra("showBottom", false);
        // If there is no filter extra, for example because the Activity was not started through
        // the helpers below, no broadcast is sent, but the Activity still finishes.
        if (!TextUtils.isEmpty(filter)) {
            Intent sendIntent = new Intent();
            sendIntent.putExtra(EXTRA_MESSAGE, message);
            sendIntent.putExtra(EXTRA_SHOW_BOTTOM, showBottom);
            sendIntent.setAction(filter);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(sendIntent);
        }
        activity.finish();
    }

    /**
     * The lookup uses hashCode, so it needs the same Context instance that setMessage used. A
     * missing entry and an empty entry both come back as an empty string, never null.
     */
    public static String getMessage(Context context) {
        String message = messages.get(context.hashCode());
        return TextUtils.isEmpty(message) ? "" : message;
    }

    /**
     * Returns whether startActivity came back without throwing. Any exception is printed and
     * turned into false, so the caller can undo its receiver registration.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean startActivityForResultSafely(Context context, Intent intent, int requestCode) {
        boolean result = false;
        try {
            if (context != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
            result = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void startActivityWithReceiver(Activity activity, Intent intent) {
        if (activity != null && !activity.isFinishing()) {
            if (intent != null) {
                // The filter is the starter's hashCode in decimal; a hashCode of 12345 gives the
                // action "12345". The started Activity sends this string back as the broadcast
                // action, which is how the broadcast reaches this receiver.
                String filter = Integer.toString(activity.hashCode());
                intent.putExtra(EXTRA_FILTER, filter);
                IntentFilter intentFilter = new IntentFilter(filter);
                SnackBarReceiver snackBarReceiver = new SnackBarReceiver(activity);
                // The receiver is registered before the start, so it is in place before the target
                // can finish. It unregisters itself on its first delivery.
                LocalBroadcastManager.getInstance(activity).registerReceiver(snackBarReceiver, intentFilter);
                // If the start failed, nothing will broadcast on this filter, so the receiver is
                // removed at once instead of staying registered.
                if (!startActivitySafely(activity, intent)) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(snackBarReceiver);
                }
            }
        }
    }

    public static void startActivityForResultWithReceiver(Activity activity, Intent intent, int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            if (intent != null) {
                String filter = Integer.toString(activity.hashCode());
                intent.putExtra(EXTRA_FILTER, filter);
                IntentFilter intentFilter = new IntentFilter(filter);
                SnackBarReceiver snackBarReceiver = new SnackBarReceiver(activity);
                LocalBroadcastManager.getInstance(activity).registerReceiver(snackBarReceiver, intentFilter);
                if (!startActivityForResultSafely(activity, intent, requestCode)) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(snackBarReceiver);
                }
            }
        }
    }

    /**
     * A later put with the same key replaces the earlier message.
     */
    public static void putMessage(int key, String message) {
        messages.put(key, message);
    }

    //-----------setMessage-----------
    public static void setMessageRes(Context context, @StringRes int messageId) {
        setMessage(context, context.getString(messageId));
    }

    public static void setMessage(Context context, String message) {
        // Keyed by context.hashCode(), the same key that getMessage and removeMessageFor use.
        putMessage(context.hashCode(), message);
    }
//-----------setMessage-----------

    //-----------removeMessage-----------
    public static void removeMessage(int key) {
        messages.remove(key);
    }

    public static void removeMessageFor(Context context) {
        messages.remove(context.hashCode());
    }
    //-----------removeMessage-----------
}
