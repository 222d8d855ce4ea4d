/*
 * Turns a DynamicModuleMargin into padding and gravity on a LinearLayout, so a child sits inside
 * it at the given margins; DMWrapperView builds on it.
 */
package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dianping.util.ViewUtils;
import com.dianping.shield.dynamic.objects.DynamicModuleMargin;

public class DMMarginView extends LinearLayout{

    public DMMarginView(Context context) {
        this(context, null);
    }

    public DMMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as applyMargin with isDefaultCenter set to false, which matters only for a null margin.
     */
    public void setMargin(DynamicModuleMargin margin){
        applyMargin(margin, false);
    }

    public void applyMargin(DynamicModuleMargin margin, boolean isDefaultCenter){
        // A null margin sets only gravity; padding from an earlier call stays as it was.
        if(margin == null){
            if(isDefaultCenter){
                this.setGravity(Gravity.CENTER);
            }else{
                this.setGravity( Gravity.LEFT | Gravity.TOP);
            }
        }else{
            // Integer.MIN_VALUE 表示未设置该方向的边距
            int r = Gravity.CENTER_HORIZONTAL;
            int left = 0, top = 0, right = 0, bottom = 0;
            // Left is checked after right and top after bottom, so when both sides are set the
            // left or top gravity wins. Example: marginLeft 8 and marginRight 4 give 8dp and 4dp
            // of padding, converted to pixels, and Gravity.LEFT; with neither set, the child stays
            // centered horizontally.
            if(margin.marginRight != Integer.MIN_VALUE){
                right = ViewUtils.dpToPx(getContext(), margin.marginRight);
                r = Gravity.RIGHT;
            }
            if(margin.marginLeft != Integer.MIN_VALUE){
                left = ViewUtils.dpToPx(getContext(), margin.marginLeft);
                r = Gravity.LEFT;
            }

            int v = Gravity.CENTER_VERTICAL;
            if(margin.marginBottom != Integer.MIN_VALUE){
                bottom = ViewUtils.dpToPx(getContext(), margin.marginBottom);
                v = Gravity.BOTTOM;
            }
            if(margin.marginTop != Integer.MIN_VALUE){
                top = ViewUtils.dpToPx(getContext(), margin.marginTop);
                v = Gravity.TOP;
            }
            this.setPadding(left, top, right, bottom);
            this.setGravity( r | v);
        }
    }

}
