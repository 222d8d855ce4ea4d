/*
 * A ListView whose height never exceeds 264dp: onMeasure replaces any height spec from the parent
 * with an AT_MOST spec of that size, so short lists wrap their rows and long ones scroll.
 */
package com.meituan.android.common.ui.dialog.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.meituan.android.common.ui.utils.UIUtil;

public class MtDialogMaxHeightListView extends ListView {

    private Context context;

    public MtDialogMaxHeightListView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Even an EXACTLY spec from the parent is discarded here, so a fixed height of any size
        // cannot override the cap.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(UIUtil.dp2px(context, 264.0F), View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
