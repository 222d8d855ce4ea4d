/*
 * Wraps an existing Window.Callback so touch events can be observed around their normal dispatch,
 * while every other window callback passes straight through. dispatchTouchEvent may notify the
 * sink before handing the event to the wrapped callback, notifies it again afterwards with the
 * same event, and returns the wrapped callback's result unchanged. The Activity is held weakly, so
 * the sink may receive null once it has been collected; the wrapped callback and the sink are held
 * strongly for the wrapper's lifetime.
 */
package com.meituan.metrics.window.callback;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.metrics.config.MetricsRemoteConfigManager;

import java.lang.ref.WeakReference;

final class WindowTouchCallback implements Window.Callback {

    private final Window.Callback wrappedCallback;

    /**
     * Weak so that the window's callback chain does not keep the Activity alive; get() may return
     * null, and the sink must accept that.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Receives both the before and the after notifications; in
     * MetricsActivityWindowCallbackManager this is the manager itself.
     */
    private final WindowDispatchBeforeCallbackInterface dispatchBeforeCallback;

    public WindowTouchCallback(Activity activity, Window.Callback realCallback, WindowDispatchBeforeCallbackInterface callback) {
        this.activityRef = new WeakReference<>(activity);
        this.wrappedCallback = realCallback;
        this.dispatchBeforeCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The before-dispatch notification depends on a remote config flag that is read on every
        // event, so it can be switched on or off without wrapping the window again. The
        // after-dispatch notification below has no such check.
        if (MetricsRemoteConfigManager.getInstance().isDispatchBeforeEnabled()) {
            if (this.dispatchBeforeCallback != null) {
                this.dispatchBeforeCallback.onDispatchBeforeTouchEvent(activityRef.get(), event);
            }
        }
        // The wrapped callback runs between the two notifications, so a before hook sees the event
        // before any view handles it and an after hook sees it once handling is done. Returning
        // its result unchanged keeps the consumed-or-not answer the framework relies on.
        boolean result = wrappedCallback.dispatchTouchEvent(event);
        if (this.dispatchBeforeCallback != null) {
            this.dispatchBeforeCallback.onActivityTouchEvent(activityRef.get(), event);
        }
        return result;
    }

    @Override
    public boolean onSearchRequested() {
        return wrappedCallback.onSearchRequested();
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return wrappedCallback.onWindowStartingActionMode(callback);
    }

    /**
     * The SearchEvent overload is forwarded only on API 23 (M) and above, where Window.Callback
     * declares it; below that the search is reported as not handled.
     */
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return wrappedCallback.onSearchRequested(searchEvent);
        }
        return false;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        // Same version check: below API 23 no typed action mode is started, and null goes back to
        // the framework.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return wrappedCallback.onWindowStartingActionMode(callback, i);
        }
        return null;
    }

    /**
     * Each remaining method forwards to the wrapped callback unchanged, so apart from the touch
     * notifications the wrapper is invisible to the Activity.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return wrappedCallback.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return wrappedCallback.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return wrappedCallback.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return wrappedCallback.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return wrappedCallback.dispatchTrackballEvent(motionEvent);
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
        wrappedCallback.onActionModeFinished(actionMode);
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        wrappedCallback.onActionModeStarted(actionMode);
    }

    @Override
    public void onAttachedToWindow() {
        wrappedCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        wrappedCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int i, @NonNull Menu menu) {
        return wrappedCallback.onCreatePanelMenu(i, menu);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int i) {
        return wrappedCallback.onCreatePanelView(i);
    }

    @Override
    public void onDetachedFromWindow() {
        wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int i, @NonNull MenuItem menuItem) {
        return wrappedCallback.onMenuItemSelected(i, menuItem);
    }

    @Override
    public boolean onMenuOpened(int i, @NonNull Menu menu) {
        return wrappedCallback.onMenuOpened(i, menu);
    }

    @Override
    public void onPanelClosed(int i, @NonNull Menu menu) {
        wrappedCallback.onPanelClosed(i, menu);
    }

    @Override
    public boolean onPreparePanel(int i, @Nullable View view, @NonNull Menu menu) {
        return wrappedCallback.onPreparePanel(i, view, menu);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        wrappedCallback.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        wrappedCallback.onWindowFocusChanged(b);
    }

}
