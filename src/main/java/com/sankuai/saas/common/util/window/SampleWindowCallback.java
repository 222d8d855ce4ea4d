/*
 * Redeclares the Window.Callback methods as abstract members of its own interface type, so an
 * implementation has to give each one a body. WindowCallbackDefaults takes this type as the target
 * of its static fallbacks. An implementation can be handed to WindowCallbackProxy as the callback
 * that is asked first.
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

public interface SampleWindowCallback extends Window.Callback {
    @Override
    boolean dispatchGenericMotionEvent(MotionEvent event);
    @Override
    boolean dispatchKeyEvent(KeyEvent event);
    @Override
    boolean dispatchKeyShortcutEvent(KeyEvent event);
    @Override
    boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);
    @Override
    boolean dispatchTouchEvent(MotionEvent event);
    @Override
    boolean dispatchTrackballEvent(MotionEvent event);
    @Override
    void onActionModeFinished(ActionMode mode);
    @Override
    void onActionModeStarted(ActionMode mode);
    @Override
    void onAttachedToWindow();
    @Override
    void onContentChanged();
    @Override
    boolean onCreatePanelMenu(int featureId, @NonNull Menu menu);
    /**
     * When this returns null, WindowCallbackProxy asks the original callback for the panel view
     * instead.
     */
    @Override
    @Nullable
    View onCreatePanelView(int featureId);
    @Override
    void onDetachedFromWindow();
    @Override
    boolean onMenuItemSelected(int featureId, @NonNull MenuItem item);
    @Override
    boolean onMenuOpened(int featureId, @NonNull Menu menu);
    @Override
    void onPanelClosed(int featureId, @NonNull Menu menu);
    /**
     * Returning false here makes WindowCallbackProxy return the original callback's result.
     */
    @Override
    boolean onPreparePanel(int featureId, View v, @NonNull Menu menu);
    @Override
    boolean onSearchRequested();
    @Override
    boolean onSearchRequested(SearchEvent searchEvent);
    @Override
    void onWindowAttributesChanged(WindowManager.LayoutParams attrs);
    @Override
    void onWindowFocusChanged(boolean hasFocus);
    /**
     * A null return makes WindowCallbackProxy ask the original callback to start the action mode.
     */
    @Override
    @Nullable
    ActionMode onWindowStartingActionMode(ActionMode.Callback callback);
    @Override
    @Nullable
    ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type);
}
