/*
 * Sizes its DMWrapperView children to match the first child that is not a DMWrapperView. onMeasure
 * first measures normally, then reads that child's measured width and height and writes them into
 * the layout params of each wrapper.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DMMaskBackgroundLayout extends FrameLayout {
    public DMMaskBackgroundLayout(Context context) {
        super(context);
    }

    public DMMaskBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMMaskBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 包装视图取第一个非包装子视图的尺寸
        int newWidth = 0, newHeight = 0;
        // If every child is a wrapper, both sizes stay 0, and each wrapper is set to 0 by 0.
        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(!(view instanceof DMWrapperView)) {
                newWidth = view.getMeasuredWidth();
                newHeight = view.getMeasuredHeight();
                break;
            }
        }

        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof DMWrapperView) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The params are changed in place after this pass has already measured the
                // wrappers, so the new size takes effect from the next measure pass; no layout
                // request is made here.
                params.width = newWidth;
                params.height = newHeight;
            }
        }
    }
}
