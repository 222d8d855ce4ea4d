/*
 * Keeps a process-wide static stack of AlertDialogs so that when the top one goes away the one
 * beneath can be shown again. pushDialog adds a dialog, popDialog drops the top without dismissing
 * it, and dismissTop pops and then re-shows the new top if its Activity is still alive.
 */
package com.meituan.sankuai.navisdk_playback.select.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.sankuai.andytools.LogUtils;

import java.util.Stack;

/**
 * 弹窗栈管理器
 */
public class DialogStackManager {
    /**
     * Entries stay referenced until they are popped or cleared.
     */
    private static Stack<AlertDialog> dialogStack = new Stack<>();

    public static AlertDialog peekDialog() {
        if (!dialogStack.isEmpty() && dialogStack.peek() != null) {
            return dialogStack.peek();
        }
        return null;
    }

    public static void showTopDialog() {
        AlertDialog lastDialog = peekDialog();
        if (lastDialog != null && lastDialog.getContext() != null) {
            try {
                // If no Activity is found, the cast throws; the catch below logs it and shows
                // nothing.
                Activity activity = (Activity) unwrapContext(lastDialog.getContext());
                if (activity.isFinishing() ||
                    activity.isDestroyed()) {
                    return;
                }

                lastDialog.show();
            } catch (Exception e) {
                LogUtils.logWithThrowable("DialogStackManager", "DialogStackManager peekAndShow Exception: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Follows getBaseContext links until it reaches an Activity, and returns the original context
     * if none is found.
     */
    private static Context unwrapContext(Context context) {
        Context current = context;
        while (!(current instanceof Activity) && current instanceof ContextWrapper
                && ((ContextWrapper) current).getBaseContext() != null) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current instanceof Activity ? current : context;
    }

    public static void popDialog() {
        if (!dialogStack.isEmpty()) {
            dialogStack.pop();
        }
    }

    public static void dismissTop() {
        popDialog();
        showTopDialog();
    }

    public static void clearDialogs() {
        dialogStack.clear();
    }

    public static void pushDialog(AlertDialog dialog) {
        // Null dialogs are ignored, so peekDialog only meets null when the stack is empty.
        if (dialog == null) {
            return;
        }

        dialogStack.push(dialog);
    }
}
