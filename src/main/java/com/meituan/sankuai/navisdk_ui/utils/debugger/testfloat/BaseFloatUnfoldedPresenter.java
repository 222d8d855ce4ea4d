/*
 * Base for presenters that need the activity tracked by the floating-window library, handing it
 * out only while it is not destroyed.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.app.Activity;

import com.sankuai.andyutil.floating.BaseFloatingWindowController;

import java.lang.reflect.Method;

public class BaseFloatUnfoldedPresenter {

    protected Activity activity = null;

    /**
     * Calls isDestroyed through reflection; any exception, including the one thrown for a null
     * activity, counts as invalid.
     */
    private boolean isActivityValid() {
        boolean isValid = false;
        try {
            Method method = activity.getClass().getMethod("isDestroyed");
            boolean isDestroyed = (boolean) method.invoke(activity);
            isValid = (activity != null) && !isDestroyed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isValid;
    }

    public Activity refreshActivity() {
        // The field keeps the fetched activity even when null is returned.
        activity = BaseFloatingWindowController.getCurrentActivity();
        if (isActivityValid()) {
            return activity;
        } else return null;
    }
}
