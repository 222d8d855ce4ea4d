/*
 * Tracks the soft keyboard's height for an Activity by listening to layout passes on the window's
 * decor view and comparing the visible display frame with the screen height. When the height
 * changes, it can resize the content view (android.R.id.content) so the content ends above the
 * keyboard. Once notifications are enabled, it also saves the last positive height to shared
 * preferences and sends the raw height to registered Observers. The constructor registers the
 * listener and records the starting layout values; destroy unregisters it and removes all
 * observers.
 */
package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sankuai.xm.base.ElephantSharedPreference;

import java.util.Observable;

/**
 * 虚拟键盘高度监听器
 * 监听到的键盘高度回调{@link java.util.Observer}
 *
 */
public class KeyboardHelper extends Observable implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String KEY_KEYBOARD_HEIGHT = "xm_sdk_keyboard_height";

    /**
     * 可见区域出现过的最大bottom
     */
    private int maxBottom = 0;

    /**
     * 最后一次键盘高度
     */
    private int lastKeyboardHeight;

    /**
     * 键盘是否展开
     */
    private boolean keyboardVisible;

    /**
     * 内容布局
     */
    private View contentView;

    /**
     * 内容布局参数
     */
    private ViewGroup.LayoutParams contentParams;

    /**
     * 原高度
     */
    private int originalHeight;

    /**
     * 布局是否可调整
     */
    private boolean layoutAdjustable;

    /**
     * 屏幕高度
     */
    private int mScreenHeight;

    /**
     * 持有的Activity
     */
    private Activity activity;
    /**
     * Last positive keyboard height seen. It is loaded from shared preferences so a height is
     * known before the keyboard first opens, and it is only updated while notifications are
     * enabled.
     */
    private int keyboardHeight;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
        if (this.activity != null) {
            this.activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);

            Rect r = new Rect();
            this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Starting value for the running maximum that computeKeyboardHeight uses to detect the
            // tall-frame case.
            this.maxBottom = r.bottom;

            layoutAdjustable = UiUtils.isLayoutAdjustable(this.activity);
            mScreenHeight = UiUtils.getScreenHeight(this.activity);
            contentView = activity.findViewById(android.R.id.content);
            contentParams = contentView.getLayoutParams();
            // Kept so the content view's height can be restored when the keyboard closes.
            originalHeight = contentParams.height;
        }
        this.keyboardHeight = ElephantSharedPreference.getInstance().getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    private int computeKeyboardHeight() {
        int keyboardHeight = 0;
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Example: screen height 2000, frame top 100 and bottom 1300. If maxBottom has ever
        // exceeded 2000 the result is 2000 - 1200 = 800; otherwise it is 2000 - 1300 = 700.
        this.maxBottom = Math.max(maxBottom, r.bottom);
        // 获取View可见区域的bottom
        if (maxBottom > mScreenHeight) {
            // 特殊Android机型，屏幕显示高度使用高度-top
            keyboardHeight = mScreenHeight - (r.bottom - r.top);
        } else {
            // 键盘高度
            keyboardHeight = mScreenHeight - r.bottom;
        }
        return keyboardHeight;
    }

    /**
     * Uses the given view's frame but the stored maxBottom, which only the layout listener raises.
     */
    public int getKeyboardHeight(View view) {
        int keyboardHeight = 0;
        Rect r = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(r);
        // 获取View可见区域的bottom
        if (maxBottom > mScreenHeight) {
            // 特殊Android机型，屏幕显示高度使用高度-top
            keyboardHeight = mScreenHeight - (r.bottom - r.top);
        } else {
            keyboardHeight = mScreenHeight - r.bottom;
        }
        return keyboardHeight;
    }

    public void destroy() {
        if (null != activity) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        activity = null;
        deleteObservers();
    }

    public void adjustLayoutForKeyboard() {
        if (null != contentParams && layoutAdjustable) {
            // Uses the saved height rather than a fresh measurement, so it applies even while the
            // keyboard is hidden.
            contentParams.height = mScreenHeight - keyboardHeight;
            contentView.requestLayout();
        }
    }

    @Override
    public void onGlobalLayout() {
        int kbHeight = computeKeyboardHeight();

        keyboardVisible = kbHeight > 0;

        // 键盘高度没有变化不做处理
        if (kbHeight == lastKeyboardHeight) {
            return;
        }
        lastKeyboardHeight = kbHeight;

        if (layoutAdjustable) {
            // A height of 0 or less restores the original layout height. Otherwise, with a 2000
            // screen and an 800 keyboard, the content is set to 1200.
            int newHeight = kbHeight <= 0 ? originalHeight : mScreenHeight - kbHeight;
            if (contentParams.height != newHeight) {
                contentParams.height = newHeight;
                contentView.requestLayout();
            }
        }

        if (notifyEnabled) {
            // Only positive heights are saved, so closing the keyboard keeps the last open height;
            // observers still receive 0 when it closes.
            if (kbHeight > 0 && keyboardHeight != kbHeight) {
                keyboardHeight = kbHeight;
                ElephantSharedPreference.getInstance().edit().putInt(KEY_KEYBOARD_HEIGHT, keyboardHeight).apply();
            }
            setChanged();
            notifyObservers(kbHeight);
        }
    }

    public int getSavedKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Defaults to false, so observers get nothing and no height is saved until
     * setNotifyEnabled(true) is called.
     */
    private boolean notifyEnabled;

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }
}
