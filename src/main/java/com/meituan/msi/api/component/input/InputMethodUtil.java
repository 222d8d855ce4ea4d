/*
 * Static helpers that show, hide or toggle the soft keyboard through the system
 * InputMethodManager, for a window token, a given view or the activity's focused view. The
 * window-token, flag and toggle variants skip a null manager and swallow any exception. The view-
 * and activity-based variants call the manager directly, returning early only on a null activity
 * or a missing or unsuitable focus. None of them report whether the keyboard actually changed
 * state.
 */
package com.meituan.msi.api.component.input;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtil {

    /**
     * Hides the keyboard attached to the window identified by windowToken, passing flags straight
     * through; a missing service or a thrown exception leaves the keyboard as it was and nothing
     * reaches the caller.
     */
    public static void hideSoftInputByWindow(Context context, IBinder windowToken, int flags) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
            }
        } catch (Exception e) {
            //ignore exception
        }
    }

    public static void hideSoftInputFromView(View view, Activity activity) {
        if (activity != null) {
            // Looks the service up on the Application rather than the activity, and hides with
            // flags 0 using the view's current window token.
            InputMethodManager imm = (InputMethodManager) activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInputFromFocus(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            // Hides only when the focused view is an EditText; any other focused view, or none,
            // leaves the keyboard alone.
            if (focus instanceof EditText)
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Requests the keyboard for view with the caller's flags; failures are swallowed the same way
     * as in hideSoftInputByWindow.
     */
    public static void showSoftInputWithFlags(Context context, View view, int flags) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(view, flags);
            }
        } catch (Exception e) {
            //ignore exception
        }
    }

    public static void showSoftInputForActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Shows implicitly for whichever view holds the activity's focus; with no focused view
        // nothing happens.
        if (focus != null)
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The second parameter may be any Context; flags 0 makes a plain request without
     * SHOW_IMPLICIT.
     */
    public static void showSoftInputForView(View view, Context activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    /**
     * 切换键盘显示 / 隐藏状态
     */
    public static void toggleSoftInputFromWindow(Context context, View view, IBinder windowToken, int showFlags, int hideFlags) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // showFlags apply when the keyboard is hidden and hideFlags when it is shown.
                inputMethodManager.toggleSoftInputFromWindow(windowToken, showFlags, hideFlags);
            }
        } catch (Exception e) {
            //ignore exception
        }
    }

}
