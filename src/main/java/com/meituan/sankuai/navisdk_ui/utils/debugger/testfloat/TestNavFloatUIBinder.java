/*
 * Static entry points for the test navigation floating window. bind sets up the singleton
 * controller and shows its window and info panel, unbind suspends its presenters, and destroy
 * releases it.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.app.Activity;

import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.floating.BaseFloatingWindowController;

public class TestNavFloatUIBinder {

    private static final String TAG = TestNavFloatUIBinder.class.getSimpleName();

    public static void bind() {
        Activity activity = BaseFloatingWindowController.getCurrentActivity();
        // Without a current activity, nothing is set up.
        if (activity == null) {
            LogUtils.logInfo(TAG, "bindPlaybackControl activity == null");
            return;
        }
        // The singleton receives the application context, so it holds no reference to the
        // activity.
        TestNavFloatingWindowController.getInstance().init(activity.getApplicationContext());
        TestNavFloatingWindowController.getInstance().showWindow();

        TestNavFloatingWindowController.getInstance().showInfoPanel();
    }

    public static void destroy() {
        TestNavFloatingWindowController.getInstance().release();
    }

    public static void unbind() {
        TestNavFloatingWindowController.getInstance().suspendPresenters();
        Activity activity = BaseFloatingWindowController.getCurrentActivity();
        if (activity == null) {
            LogUtils.logInfo(TAG, "bindPlaybackControl activity == null");
        }
    }
}
