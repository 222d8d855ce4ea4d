/*
 * Looks up an activity's content view or window decor view. It returns null for a null or
 * non-Activity context and logs any exception from the lookup instead of throwing it.
 */
package com.meituan.sankuai.navisdk.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

public class ViewHelper {

    private static final String TAG = "ViewHelper";

    /**
     * 获取一个安全的ContentView
     */
    @Keep
    public static View getContentView(Context context) {

        View view = null;
        try {
            if (context != null && context instanceof Activity) {
                // android.R.id.content is the frame that holds the activity's own layout, so
                // snackbars shown on it sit inside the app's content area.
                view = ((Activity) context).findViewById(android.R.id.content);
            }
        } catch (Exception e) {
            Log.e(TAG, "getContentView() called with: shadowActivity = [" + context + "]", e);
        }
        return view;
    }

    /**
     * 获取一个安全的DecorView
     */
    @Keep
    public static View getDecorView(Context shadowActivity) {

        View view = null;
        try {
            if (shadowActivity != null && shadowActivity instanceof Activity) {
                // An exception here, such as a NullPointerException when the window is null, is
                // caught below and yields null.
                view = ((Activity) shadowActivity).getWindow().getDecorView();
            }
        } catch (Exception e) {
            Log.e(TAG, "getContentView() called with: shadowActivity = [" + shadowActivity + "]", e);
        }

        return view;
    }


}
