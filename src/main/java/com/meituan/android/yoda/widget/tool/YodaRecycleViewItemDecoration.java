/*
 * Paints horizontal divider lines for RecyclerView rows. getItemOffsets reserves the rounded
 * dividerHeight in pixels above and below every item, and onDraw draws into that space. It draws a
 * line above the first attached child and one below every child, spanning the width inside the
 * RecyclerView's horizontal padding.
 */
package com.meituan.android.yoda.widget.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class YodaRecycleViewItemDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;

    /**
     * Height in pixels; it also serves as the paint's stroke width, so drawn lines are that thick.
     */
    private float dividerHeight;

    public YodaRecycleViewItemDecoration(int color, float dividerHeight) {
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        dividerPaint.setAntiAlias(true);
        this.dividerHeight = dividerHeight;
        dividerPaint.setStrokeWidth(dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int startX = parent.getPaddingLeft();
        int stopX = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so lines are drawn just for rows currently laid out.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Only the first child gets a top line; every other row's top edge is covered by the
            // bottom line of the row above it.
            if (i == 0) {
                //  draw divider on top of first item.
                c.drawLine(startX, view.getTop() - layoutParams.topMargin - dividerHeight,
                        stopX, view.getTop() - layoutParams.topMargin, dividerPaint);
            }
            // draw divider on bottom of item.
            float startY = view.getBottom() + layoutParams.bottomMargin;
            c.drawLine(startX, startY,
                    stopX, startY + dividerHeight, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rounds to the nearest pixel: 0.3dp at density 3 is 0.9px, which gives 1.4 and then 1px
        // of space; at density 1 it is 0.3px, which gives 0.8 and then 0, so no space is reserved.
        outRect.set(0, (int) (dividerHeight + 0.5), 0, (int) (dividerHeight + 0.5));
    }
}
