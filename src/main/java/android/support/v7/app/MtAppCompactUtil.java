package android.support.v7.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;

/**
 * AppCompactDelegate创建的工具类
 */
@SuppressLint("NewApi")
public class MtAppCompactUtil {

    public static AppCompatDelegate a(Activity activity, AppCompatCallback callback) {
        return a(activity, activity.getWindow(), callback);
    }

    /**
     * Uses the dialog's own context, so widgets inflated in a dialog follow the dialog's theme.
     */
    public static AppCompatDelegate a(Dialog dialog, AppCompatCallback callback) {
        return a(dialog.getContext(), dialog.getWindow(), callback);
    }

    public static AppCompatDelegate a(Context context, Window window, AppCompatCallback callback) {
        final int sdk = Build.VERSION.SDK_INT;

        // The level 23 delegate requires API 23, so this check must stay ahead of its constructor
        // call. That is why the class-level NewApi lint can be suppressed. Levels 14 to 22 get the
        // V14 delegate, and lower levels get the library's own delegate, which replaces nothing.
        if (sdk >= 23) {
            return new MtAppCompactDelegateV23(context, window, callback);
        } else if (sdk >= 14) {
            return new MtAppCompactDelegateV14(context, window, callback);
        }
        return new AppCompatDelegateImpl(context, window, callback);
    }
}
