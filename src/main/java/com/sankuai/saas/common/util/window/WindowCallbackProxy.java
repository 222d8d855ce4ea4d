/*
 * Wraps two Window.Callback objects so that one window drives both, asking the proxy callback
 * before the original one. Methods returning boolean short-circuit with ||, so the original runs
 * only when the proxy returns false. Methods returning a view or action mode take the proxy's
 * non-null result and otherwise ask the original. Void notifications reach both, proxy first. Both
 * references are final and fixed at construction, and the getters expose them, with T keeping the
 * proxy's concrete type.
 */
package com.sankuai.saas.common.util.window;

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
import androidx.annotation.RequiresApi;

public class WindowCallbackProxy<T extends Window.Callback> implements Window.Callback {

    /**
     * Called after the proxy for notifications, and for boolean or nullable results only when the
     * proxy returns false or null.
     */
    @NonNull private final Window.Callback originalCallback;
    @NonNull private final T proxyCallback;

    /**
     * A null argument is not rejected here; it would throw NullPointerException at the first
     * forwarded call.
     */
    public WindowCallbackProxy(@NonNull Window.Callback originalCallback,
                               @NonNull T proxyCallback) {
        this.originalCallback = originalCallback;
        this.proxyCallback = proxyCallback;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Example: if the proxy returns true, the original never sees the event and true is
        // returned; if the proxy returns false, the original's result is returned.
        return this.proxyCallback.dispatchGenericMotionEvent(event) || this.originalCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.proxyCallback.dispatchKeyEvent(event) || this.originalCallback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.proxyCallback.dispatchKeyShortcutEvent(event) || this.originalCallback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.proxyCallback.dispatchPopulateAccessibilityEvent(event) || this.originalCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same short-circuit: a touch the proxy consumes never reaches the original callback.
        return this.proxyCallback.dispatchTouchEvent(event) || this.originalCallback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return this.proxyCallback.dispatchTrackballEvent(event) || this.originalCallback.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Both are called unconditionally, proxy first; an exception thrown by the proxy skips the
        // original's call.
        this.proxyCallback.onActionModeFinished(mode);
        this.originalCallback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        this.proxyCallback.onActionModeStarted(mode);
        this.originalCallback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        this.proxyCallback.onAttachedToWindow();
        this.originalCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        this.proxyCallback.onContentChanged();
        this.originalCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, @NonNull Menu menu) {
        // If the proxy creates the panel menu, the original's onCreatePanelMenu is not called for
        // that menu.
        return this.proxyCallback.onCreatePanelMenu(featureId, menu) || this.originalCallback.onCreatePanelMenu(featureId, menu);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        // The proxy's view wins; only a null makes the original supply one, and that result may be
        // null too.
        View view = this.proxyCallback.onCreatePanelView(featureId);
        return view != null ? view : this.originalCallback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        this.proxyCallback.onDetachedFromWindow();
        this.originalCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, @NonNull MenuItem item) {
        return this.proxyCallback.onMenuItemSelected(featureId, item) || this.originalCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, @NonNull Menu menu) {
        return this.proxyCallback.onMenuOpened(featureId, menu) || this.originalCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, @NonNull Menu menu) {
        this.proxyCallback.onPanelClosed(featureId, menu);
        this.originalCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, @NonNull Menu menu) {
        // A true from the proxy skips the original's onPreparePanel, so the original does not
        // prepare that menu.
        return this.proxyCallback.onPreparePanel(featureId, v, menu) || this.originalCallback.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return this.proxyCallback.onSearchRequested() || this.originalCallback.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        this.proxyCallback.onWindowAttributesChanged(attrs);
        this.originalCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each focus change reaches both callbacks, so the proxy cannot suppress it.
        this.proxyCallback.onWindowFocusChanged(hasFocus);
        this.originalCallback.onWindowFocusChanged(hasFocus);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Same fallback as onCreatePanelView: a non-null proxy mode is returned and the original
        // is never asked.
        ActionMode mode = this.proxyCallback.onWindowStartingActionMode(callback);
        return mode != null ? mode : this.originalCallback.onWindowStartingActionMode(callback);
    }
    /**
     * SearchEvent exists from API 23, hence the annotation on this overload.
     */
    @RequiresApi(23)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return this.proxyCallback.onSearchRequested(searchEvent) || this.originalCallback.onSearchRequested(searchEvent);
    }

    @Nullable
    @RequiresApi(23)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // Typed overload with the same null fallback, passing type unchanged to both callbacks.
        ActionMode mode = this.proxyCallback.onWindowStartingActionMode(callback, type);
        return mode != null ? mode : this.originalCallback.onWindowStartingActionMode(callback, type);
    }

    /**
     * Returns the callback given at construction, which is the one asked second.
     */
    @NonNull
    public Window.Callback getOriginalCallback() {
        return originalCallback;
    }

    /**
     * Returned as T, so callers reach the proxy's own methods without a cast.
     */
    @NonNull
    public T getProxyCallback() {
        return proxyCallback;
    }
}
