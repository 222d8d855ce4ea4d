/*
 * Wraps an existing Window.Callback and passes each window callback through to it, while also
 * feeding touch events to a GestureDetector that reports down, single-tap-up and scroll gestures
 * to a WindowTouchCallBack. Each touch event reaches the detector before the wrapped callback, and
 * the wrapped callback's return value is what the window gets, so watching gestures never changes
 * how events are dispatched. The two overloads that need API 23 forward only on Android M or later
 * and otherwise return false or null. The wrapped callback stays available through getCallback.
 */
package com.meituan.android.common.weaver.impl.natives;

import android.os.Build;
import android.view.ActionMode;
import android.view.GestureDetector;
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

class WindowCallback implements Window.Callback {
    /**
     * Must be non-null: every forwarding method calls it without a null check.
     */
    private Window.Callback callback;
    /**
     * May be null; each gesture method checks it before reporting.
     */
    private WindowTouchCallBack touchCallBack;
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (touchCallBack != null) {
                touchCallBack.onDown();
            }
            // This value only affects what onTouchEvent returns, and dispatchTouchEvent ignores
            // that. The detector keeps tracking the gesture, so later tap and scroll reports still
            // arrive.
            return false;
        }

        // Show-press, long-press and fling are detected but not reported to touchCallBack.
        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The detector calls this on the up event of a tap that did not turn into a scroll or
            // long press.
            if (touchCallBack != null) {
                touchCallBack.onSingleTap();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector calls this for each move past the touch slop, so one drag can report
            // onScroll many times.
            if (touchCallBack != null) {
                touchCallBack.onScroll();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    public WindowCallback(Window.Callback callback, WindowTouchCallBack windowTouchCallBack) {
        this.callback = callback;
        this.touchCallBack = windowTouchCallBack;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return callback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return callback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's result is discarded, and the wrapped callback alone decides whether the
        // event is consumed.
        gestureDetector.onTouchEvent(event);
        return callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return callback.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        callback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        callback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        callback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        callback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    @Nullable
    public View onCreatePanelView(int featureId) {
        return callback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        callback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return callback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return callback.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // SearchEvent and this overload exist only from API 23. On older versions the call is not
        // forwarded, and false means the search was not handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return callback.onSearchRequested(searchEvent);
        }
        return false;
    }

    @Override
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.callback.onWindowStartingActionMode(callback);
    }

    @Override
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {

        // Below API 23 the typed overload is not forwarded, and null lets the platform create its
        // own action mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return this.callback.onWindowStartingActionMode(callback, type);
        }
        return null;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        callback.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the callback this instance wraps, as given to the constructor.
     */
    public Window.Callback getCallback() {
        return callback;
    }
}
