/*
 * Wraps a window's existing Window.Callback so each touch reaching the window is also passed to
 * TouchEventDispatcher, while every other callback goes straight to the original. hookWindow
 * installs the wrapper and uses the EmptyInterface marker to recognise one already in place. For
 * touches, the wrapper first lets the original callback dispatch, then reports the event with
 * whether it was consumed. It returns that same result to the window.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.interfaces.EmptyInterface;

/**
 * 用这货替换Window的Callback，为了获取最重要的dispatchTouchEvent事件
 */

public class WindowCallbackHookTool {

    /**
     * The decor view captured here is the root that TouchEventDispatcher searches for the
     * consuming view on a consumed DOWN. If the window has no callback yet, the wrapper still goes
     * in and forwards nothing.
     */
    public static void hookWindow(Window window) {
        Window.Callback callback = window.getCallback();
        // A callback already carrying the marker is left alone, so calling hookWindow twice on one
        // window does not stack wrappers and report each touch twice.
        if (!(callback instanceof EmptyInterface)) {
            //已经替换过的Callback不再重复替换
            View decorView = window.getDecorView();
            window.setCallback(new KMWindowCallback(decorView, callback));
        }
    }

    /**
     * EmptyInterface is implemented only as the marker that hookWindow checks.
     */
    private static class KMWindowCallback implements Window.Callback, EmptyInterface {

        /**
         * May be null; every override checks it before forwarding.
         */
        private Window.Callback originCallback;
        private View rootView;

        KMWindowCallback(View rootView, Window.Callback originCallback) {
            this.rootView = rootView;
            this.originCallback = originCallback;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Order matters: the original dispatch runs first, so its consumed flag is known and
            // the view tree has handled the event when TouchEventDispatcher looks for the
            // consumer.
            boolean consume = false;
            if (originCallback != null) {
                consume = originCallback.dispatchTouchEvent(event);
            }
            // Called even when nothing consumed the touch, so taps and slides on empty areas are
            // still tracked.
            TouchEventDispatcher.dispatch(rootView, event, consume);
            return consume;
        }

        /**
         * From here on, methods only forward. Boolean ones return false, and view or action-mode
         * ones return null, when there is no original callback.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return originCallback != null && originCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return originCallback != null && originCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return originCallback != null && originCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return originCallback != null && originCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return originCallback != null && originCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return originCallback != null ? originCallback.onCreatePanelView(featureId) : null;
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return originCallback != null && originCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return originCallback != null && originCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return originCallback != null && originCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return originCallback != null && originCallback.onMenuItemSelected(featureId, item);
        }

        /**
         * Void callbacks are forwarded when an original exists and are otherwise ignored, with no
         * default handling of their own.
         */
        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            if (originCallback != null) {
                originCallback.onWindowAttributesChanged(attrs);
            }
        }

        @Override
        public void onContentChanged() {
            if (originCallback != null) {
                originCallback.onContentChanged();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (originCallback != null) {
                originCallback.onWindowFocusChanged(hasFocus);
            }
        }

        @Override
        public void onAttachedToWindow() {
            if (originCallback != null) {
                originCallback.onAttachedToWindow();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            if (originCallback != null) {
                originCallback.onDetachedFromWindow();
            }
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (originCallback != null) {
                originCallback.onPanelClosed(featureId, menu);
            }
        }

        @Override
        public boolean onSearchRequested() {
            return originCallback != null && originCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            // The SearchEvent overload belongs to API 23; below that level this returns false
            // without touching the original.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            return originCallback != null && originCallback.onSearchRequested(searchEvent);
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            // A null result tells the window no custom action mode was supplied, which is also
            // what is returned without an original callback.
            return originCallback != null ? originCallback.onWindowStartingActionMode(callback) : null;
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            if (originCallback != null) {
                originCallback.onActionModeStarted(mode);
            }
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            if (originCallback != null) {
                originCallback.onActionModeFinished(mode);
            }
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            // The typed overload also belongs to API 23; on older releases this returns null and
            // leaves the single-argument overload to the original callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }
            return originCallback != null ? originCallback.onWindowStartingActionMode(callback, type) : null;
        }
    }
}
