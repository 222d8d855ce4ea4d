/*
 * Keeps one view and a single WindowManager.LayoutParams object for it, and adds or removes that
 * view through the WindowManager. attachView must run before show, since show with no view adds
 * nothing and returns false. getLayoutParams hands out that same params object, which
 * BaseFloatingView edits in place during drags and animation.
 */
package com.sankuai.saas.common.util.floating.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

public class WindowFloating implements IFloatingModel {
    private Context context;
    private final WindowManager.LayoutParams layoutParams;
    private View view;
    private final WindowManager windowManager;

    public WindowFloating(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
    }

    /**
     * Adds the view when it is not attached and returns true; an attached view is updated only
     * when isUpdate is set, and that path, like a null manager or view, returns false.
     */
    public static boolean addOrUpdateView(
            WindowManager wm, View view, WindowManager.LayoutParams wmParams, boolean isUpdate) {
        if (wm != null && view != null) {
            if (!ViewCompat.isAttachedToWindow(view)) {
                wm.addView(view, wmParams);
                return true;
            } else if (isUpdate) {
                wm.updateViewLayout(view, wmParams);
            }
        }
        return false;
    }

    /**
     * Returns true only when an attached view was removed; for a detached view it does nothing.
     */
    public static boolean removeViewImmediately(WindowManager wm, View view) {
        if (wm != null && view != null && ViewCompat.isAttachedToWindow(view)) {
            wm.removeViewImmediate(view);
            return true;
        }
        return false;
    }

    /**
     * Chooses the window type by SDK level: setOverlayType on Android O and later, a fixed type
     * code below that.
     */
    public static void setWindowType(WindowManager.LayoutParams mLayoutParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setOverlayType(mLayoutParams);
        } else {
            mLayoutParams.type = 2002;
        }
    }

    /**
     * Only writes the shared params; nothing reaches the window until the next add or update call.
     */
    @Override
    public void setGravityAndOffset(int gravity, int x, int y) {
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
    }

    /**
     * Records the view and fills flags, pixel format, size and window type; the view is not added
     * to any window until show.
     */
    @Override
    public void attachView(View view, int width, int height) {
        this.view = view;
        layoutParams.flags = 40;
        layoutParams.format = -2;
        layoutParams.width = width;
        layoutParams.height = height;
        setWindowType(layoutParams);
    }

    public static boolean addView(WindowManager wm, View view, WindowManager.LayoutParams wmParams) {
        return addOrUpdateView(wm, view, wmParams, false);
    }

    public static boolean isAttached(WindowManager wm, View view) {
        return wm != null && view != null && ViewCompat.isAttachedToWindow(view);
    }

    @TargetApi(26)
    private static void setOverlayType(WindowManager.LayoutParams mLayoutParams) {
        mLayoutParams.type = 2038;
    }

    @Override
    public void removeView() {
        removeViewImmediately(windowManager, view);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Passes isUpdate false, so calling this again on a view already shown changes nothing and
     * returns false.
     */
    @Override
    public synchronized boolean show() {
        return addView(windowManager, view, layoutParams);
    }
}
