/*
 * Gives static no-op fallbacks for the SampleWindowCallback methods. Methods that report handling
 * return false, methods that supply a view or action mode return null, and notifications do
 * nothing. No method reads its target argument. Inside WindowCallbackProxy, false and null both
 * mean "not handled", so an implementer that delegates to these leaves each such result to the
 * original callback.
 */
package com.sankuai.saas.common.util.window;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class WindowCallbackDefaults {
    /**
     * False means the event is not consumed, so the proxy's || goes on to return the original
     * callback's result.
     */
    public static boolean dispatchGenericMotionEvent(SampleWindowCallback target, MotionEvent event) {
        return false;
    }

    public static boolean dispatchKeyEvent(SampleWindowCallback target, KeyEvent event) {
        return false;
    }

    public static boolean dispatchKeyShortcutEvent(SampleWindowCallback target, KeyEvent event) {
        return false;
    }

    public static boolean dispatchPopulateAccessibilityEvent(SampleWindowCallback target, AccessibilityEvent event) {
        return false;
    }

    public static boolean dispatchTouchEvent(SampleWindowCallback target, MotionEvent event) {
        return false;
    }

    public static boolean dispatchTrackballEvent(SampleWindowCallback target, MotionEvent event) {
        return false;
    }

    /**
     * There is nothing to return, and the proxy calls the original callback's onActionModeFinished
     * right after this in any case.
     */
    public static void onActionModeFinished(SampleWindowCallback target, ActionMode mode) {
    }

    public static void onActionModeStarted(SampleWindowCallback target, ActionMode mode) {
    }

    public static void onAttachedToWindow(SampleWindowCallback target) {
    }

    public static void onContentChanged(SampleWindowCallback target) {
    }

    /**
     * False reports that no panel menu was created, so the proxy then asks the original callback
     * to create one.
     */
    public static boolean onCreatePanelMenu(SampleWindowCallback target, int featureId, @NonNull Menu menu) {
        return false;
    }

    /**
     * Null means no custom panel view, which sends the proxy on to the original callback's
     * onCreatePanelView.
     */
    @Nullable
    public static View onCreatePanelView(SampleWindowCallback target, int featureId) {
        return null;
    }

    public static void onDetachedFromWindow(SampleWindowCallback target) {
    }

    public static boolean onMenuItemSelected(SampleWindowCallback target, int featureId, @NonNull MenuItem item) {
        return false;
    }

    public static boolean onMenuOpened(SampleWindowCallback target, int featureId, @NonNull Menu menu) {
        return false;
    }

    public static void onPanelClosed(SampleWindowCallback target, int featureId, @NonNull Menu menu) {
    }

    /**
     * False leaves the proxy's result entirely to the original callback's onPreparePanel.
     */
    public static boolean onPreparePanel(SampleWindowCallback target, int featureId, View v, @NonNull Menu menu) {
        return false;
    }

    public static boolean onSearchRequested(SampleWindowCallback target) {
        return false;
    }

    public static void onWindowAttributesChanged(SampleWindowCallback target, WindowManager.LayoutParams attrs) {
    }

    public static void onWindowFocusChanged(SampleWindowCallback target, boolean hasFocus) {
    }

    /**
     * Null means no action mode was started here, so the proxy falls back to the original
     * callback.
     */
    @Nullable
    public static ActionMode onWindowStartingActionMode(SampleWindowCallback target, ActionMode.Callback callback) {
        return null;
    }

    /**
     * Overload for the SearchEvent variant; false again defers the result to the original
     * callback.
     */
    public static boolean onSearchRequested(SampleWindowCallback target, SearchEvent searchEvent) {
        return false;
    }

    @Nullable
    public static ActionMode onWindowStartingActionMode(SampleWindowCallback target, ActionMode.Callback callback, int type) {
        return null;
    }
}
