/*
 * attach registers a global layout listener on the activity's content view that measures the
 * visible window frame after each layout. Only a change of the keyboard state reaches the
 * listener. The listener is read on every layout, so it may be set before or after attach. The
 * state starts as hidden, so a first layout without a keyboard reports nothing.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起：根布局可见区域比整屏矮出超过 1/4 屏高时视为键盘可见，状态变化时回调一次
 */
public class KeyboardStatusDetector {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private KeyboardVisibilityListener visibilityListener;

    private boolean keyboardVisible;

    public KeyboardStatusDetector attach(Activity activity) {
        final View rootView = activity.findViewById(android.R.id.content);
        // Without a content view nothing is registered, and the detector never reports.
        if (rootView == null) {
            return this;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = rootView.getRootView().getHeight();
                // Take a root 2000 pixels high whose visible frame ends at 1200: the gap of 800
                // exceeds 500, so the keyboard counts as visible, while a gap of exactly 500 does
                // not.
                boolean visible = screenHeight - visibleFrame.bottom > screenHeight / 4;
                if (visible != keyboardVisible) {
                    keyboardVisible = visible;
                    if (visibilityListener != null) {
                        visibilityListener.onVisibilityChanged(visible);
                    }
                }
            }
        });
        return this;
    }

    public KeyboardStatusDetector setVisibilityListener(KeyboardVisibilityListener listener) {
        this.visibilityListener = listener;
        return this;
    }
}
