// Stand-in for the bundled page indicator library's circle indicator: draws a dot per page of its
// ViewPager, the current page's dot filled, and redraws when the page changes.
package com.sankuai.xm.imui.common.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff999999);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter is accepted here and simply draws nothing, whereas
        // ViewPagerIndicator's CirclePageIndicator throws IllegalStateException for it.
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        float left = (getWidth() - count * radius * 3) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + radius * (3 * i + 1.5f), getHeight() / 2f, radius, paint);
        }
    }
}
