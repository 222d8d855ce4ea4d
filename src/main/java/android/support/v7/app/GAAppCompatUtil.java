/*
 * Chooses which delegate class to build from the running API level and returns it typed as a plain
 * AppCompatDelegate. The Activity and Dialog overloads only take out the context and window and
 * call the three-argument overload.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;

public class GAAppCompatUtil {

    public static AppCompatDelegate a(Activity activity, AppCompatCallback callback) {
        return a(activity, activity.getWindow(), callback);
    }

    public static AppCompatDelegate a(Dialog dialog, AppCompatCallback callback) {
        return a(dialog.getContext(), dialog.getWindow(), callback);
    }

    public static AppCompatDelegate a(Context context, Window window, AppCompatCallback callback) {
        // Checked from the highest level down: level 25 takes the first branch, level 20 the
        // second, and level 13 gets AppCompatDelegateImplV11, which has no Nova tag swap.
        final int sdk = Build.VERSION.SDK_INT;
        // 这里创建GA的创建器
        if (sdk >= 23) {
            return new GAAppCompatDelegateV23(context, window, callback);
        } else if (sdk >= 14) {
            return new GAAppCompatDelegateV14(context, window, callback);
        }
        return new AppCompatDelegateImplV11(context, window, callback);
    }
}
