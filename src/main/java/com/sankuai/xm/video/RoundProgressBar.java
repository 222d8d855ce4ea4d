/*
 * Draws a light grey full ring and, over it, a blue arc covering progress percent of 360 degrees,
 * starting at -90 degrees (the top). setProgress clamps the value and asks for a redraw.
 */
package com.sankuai.xm.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress: a ring whose arc grows from the top, clockwise, with the progress.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels using the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** Percent, 0 to 100. */
    public void setProgress(int progress) {
        // Clamped: e.g. 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke, so the thick ring stays inside the view's edges
        // instead of being clipped.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(0xFF1E88E5);
        // E.g. progress 25 sweeps 90 degrees, from the top to the right side.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
    }
}
