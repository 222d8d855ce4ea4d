/*
 * Masks a view's drawing to a shape. beginDraw paints the shape's fill and then opens a layer;
 * endDraw restores that layer and paints the stroke over it. Whatever is drawn between the two
 * calls shows only where the fill has coverage. The two calls must come in pairs on the same
 * canvas, and updateBounds must run before the path is ready.
 */
package com.sankuai.xm.imui.common.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class PathShapeHelper {

    private AbsShape shape;

    private final View view;

    private final Paint layerPaint;

    private final RectF bounds = new RectF();

    public PathShapeHelper(View view) {
        this.view = view;
        this.layerPaint = new Paint();
        this.layerPaint.setAntiAlias(true);
        // With SRC_ATOP the layer's pixels are kept only where the fill below has alpha, which
        // clips the content to the shape.
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Sets the bounds relative to the view's own origin.
     */
    public void updateBounds(int left, int top, int right, int bottom) {
        // Relative-size
        this.bounds.set(0, 0, right - left, bottom - top);

        final AbsShape shape = this.shape;
        if (shape != null) {
            shape.updatePath(this.bounds);
        }
    }

    public void beginDraw(Canvas canvas) {
        final AbsShape shape = this.shape;
        if (shape != null) {
            shape.drawFill(canvas);
            canvas.saveLayer(this.bounds, this.layerPaint, Canvas.ALL_SAVE_FLAG);
        }
    }

    public void endDraw(Canvas canvas) {
        final AbsShape shape = this.shape;
        if (shape != null) {
            // Restoring composites the layer onto the fill, and the stroke is then painted on top
            // of the clipped content.
            canvas.restore();
            shape.drawStroke(canvas);
        }
    }

    public AbsShape getShape() {
        return shape;
    }

    public void setShape(@NonNull AbsShape shape) {
        // This does not rebuild the path; the new shape gets its path on the next updateBounds.
        this.shape = shape;
    }
}
