/*
 * Static helpers for empty-text checks, main-thread enforcement, soft keyboard control, and
 * checking whether an owner's activity is still usable.
 */
package com.meituan.epassport.base.extra;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.ViewControllerOwner;

public class Utils {

    //任一参数为空时返回 true
    public static boolean isAnyCharSequenceEmpty(CharSequence... csv) {
        // An empty argument list returns false, since the loop never runs.
        for (CharSequence cs : csv) {
            if (TextUtils.isEmpty(cs)) {
                return true;
            }
        }
        return false;
    }

    public static void checkMainThread() {
        // Compares this thread's looper with the main looper. A background thread without a looper
        // gets null here, so it throws as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("the login method must be invoked in main thread. the current thread is "
                + Thread.currentThread().getName());
        }
    }

    public static void hideKeyboard(Activity activity, EditText et) {
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et != null) {
            // With an EditText, HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown
            // explicitly. Without one, flag 0 hides it using the window's decor view token.
            manager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else if (manager != null) {
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    //任一参数为空时返回 true
    public static boolean isAnyStringEmpty(String... strs) {
        for (CharSequence cs : strs) {
            if (TextUtils.isEmpty(cs)) {
                return true;
            }
        }
        return false;
    }

    public static void showKeyboard(Context context, EditText et){
        if (et == null || context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Any exception from
            // this call is swallowed, so a failure to show is silent.
            manager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        } catch (Exception exception) {
            // 忽略
        }
    }

    public static void hideKeyboardFor(@NonNull Activity activity) {
        hideKeyboard(activity, null);
    }

    public static boolean isActivityAlive(ViewControllerOwner<?> owner) {
        // True only when the owner and its activity exist and the activity is not finishing.
        return owner != null && owner.getActivity() != null && !owner.getActivity().isFinishing();
    }
}
