/*
 * Draws 0.5dp horizontal lines under each visible list item, inset 8dp from both sides, and a
 * full-width line at the top of the list when position 0 is shown. The lines are painted in
 * onDraw, beneath the items, and no item offsets are reserved, so each line starts at an item's
 * bottom edge and covers the top of whatever lies below.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

public class DeviceListDivider extends RecyclerView.ItemDecoration {
    Paint paint;
    Context context;

    public DeviceListDivider(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_e9e9e9));
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();

        if (count <1 ) {
            return;
        }

        float left =  Utils.intToDpPx(8, context.getResources().getDisplayMetrics());
        float right = parent.getWidth() - Utils.intToDpPx(8, context.getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            // The layout position, not the adapter position, chooses the case below.
            int pos = parent.getChildLayoutPosition(view);
            if (pos == 0) {
                // The full-width line is drawn at y = 0 of the canvas whenever position 0 is among
                // the children, followed by the usual inset line under that item.
                float top = 0;
                float bottom = top +  Utils.dpToPx( 0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(0, top, parent.getWidth(), bottom, paint);
                top = view.getBottom();
                bottom = top + Utils.dpToPx(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(left, top, right, bottom, paint);
            } else if (pos == 0) {
                float top = view.getBottom();
                float bottom = top + Utils.dpToPx(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(0, top, parent.getWidth(), bottom, paint);
            } else {
                float top = view.getBottom();
                float bottom = top + Utils.dpToPx(0.5f, context.getResources().getDisplayMetrics());
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
