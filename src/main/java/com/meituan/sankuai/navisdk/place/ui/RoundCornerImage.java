/*
 * An ImageView that clips what it draws to a rounded rectangle. setCornerRadius turns four dp
 * radii into the eight pixel values Path.addRoundRect expects, then asks for a redraw. onDraw
 * rebuilds the clip path from the current size on each draw, and skips clipping when no radius is
 * positive.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Keep;

/**
 * ImageView whose corners are clipped round. setCornerRadius takes the four radii in dp, clockwise
 * from the top left; all radii 0 draws the plain image.
 */
@Keep
public class RoundCornerImage extends ImageView {

    /**
     * Reused across draws so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * An x and y radius for each corner in pixels, in the order top left, top right, bottom right,
     * bottom left. All are zero until setCornerRadius runs.
     */
    private final float[] radii = new float[8];

    public RoundCornerImage(Context context) {
        this(context, null);
    }

    public RoundCornerImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float density = getResources().getDisplayMetrics().density;
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < corners.length; i++) {
            // Both values of a pair are the same, so the corners are circular. For example, 8 dp
            // at density 2.0 gives 16 px for both x and y.
            radii[i * 2] = corners[i] * density;
            radii[i * 2 + 1] = corners[i] * density;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean rounded = false;
        // Any positive radius turns clipping on. Radii that are all zero or negative leave the
        // image unclipped.
        for (float r : radii) {
            if (r > 0) {
                rounded = true;
                break;
            }
        }
        if (!rounded) {
            super.onDraw(canvas);
            return;
        }
        // The bounds come from the current size on every draw, so after a resize the clip follows
        // the new shape without another setCornerRadius.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // Restoring to the saved count after super.onDraw keeps the clip from affecting whatever
        // else is drawn on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
