/*
 * ListView used inside the drop-down popup whose height never exceeds 40% of the screen height.
 */
package com.meituan.epassport.base.widgets.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DropDownListView extends ListView {

    public DropDownListView(Context context) {
        super(context);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // DropDownListView固定最大高度为屏幕的0.4倍
        int h = getContext().getResources().getDisplayMetrics().heightPixels;
        int maxH = (int) (h * 0.4);
        // AT_MOST replaces the parent's height spec, so a list with fewer rows is shorter; on a
        // 2000 px tall screen the cap is 800 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.AT_MOST));
    }
}
