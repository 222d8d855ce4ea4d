/*
 * Builds a rounded-rectangle path sized to given bounds and draws it with separate fill and stroke
 * paints. applyStyle copies the radius, colours, stroke width and mirroring, but the path only
 * reflects them after the next updatePath. drawFill and drawStroke both paint that one stored
 * path.
 */
package com.sankuai.xm.imui.common.view.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

@SuppressWarnings("WeakerAccess")
public class MessageShape extends AbsShape {

    /**
     * Corner radius in pixels used until applyStyle replaces it.
     */
    float cornerRadius = 17.0f;

    boolean mirrored = false;

    final Path path = new Path();

    final Paint fillPaint = new Paint();

    /**
     * Default stroke is a 1 px translucent grey line.
     */
    final Paint strokePaint;

    /**
     * mask as a chat message.
     */
    public MessageShape() {
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(0xaa888888);
        this.strokePaint.setStrokeWidth(1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * update path from the shape bounds。
     */
    @Override
    public void updatePath(RectF bounds) {
        final Path path = this.path;
        path.reset();

        // The path is shrunk by the stroke width and then shifted by half a stroke, so a stroke
        // centred on it stays inside the bounds. For example, 100x40 bounds with a 2 px stroke
        // give a 98x38 path offset by 1, and the stroke covers 0 to 100.
        float stroke = this.strokePaint.getStrokeWidth();
        float width = bounds.width() - stroke;
        float height = bounds.height() - stroke;

        // The corners are traced clockwise from the top-left arc, joined by straight edges.
        path.moveTo(0, cornerRadius);
        path.arcTo(new RectF(0, 0, 2 * cornerRadius, 2 * cornerRadius), 180, 90);
        path.lineTo(width - cornerRadius, 0);
        path.arcTo(new RectF(width - 2 * cornerRadius, 0, width, 2 * cornerRadius), -90, 90);
        path.lineTo(width, height - cornerRadius);
        path.arcTo(new RectF(width - 2 * cornerRadius, height - 2 * cornerRadius, width, height), 0, 90);
        path.lineTo(cornerRadius, height);
        path.arcTo(new RectF(0, height - 2 * cornerRadius, 2 * cornerRadius, height), 90, 90);
        path.close();

        if (stroke > 0) {
            Matrix matrix = new Matrix();
            float value = stroke / 2;
            matrix.setTranslate(value, value);
            path.transform(matrix);
        }

        if (this.mirrored) {
            Matrix matrix = new Matrix();
            // Mirrors about the vertical centre line of the full bounds width, after the stroke
            // offset is applied.
            matrix.postScale(-1f, 1f, bounds.width() / 2, 0);
            path.transform(matrix);
        }
    }

    /**
     * apply the style.
     */
    public void applyStyle(ShapeStyle style) {

        this.cornerRadius = style.cornerRadius;
        this.fillPaint.setColor(style.fillColor);
        this.strokePaint.setColor(style.strokeColor);
        // With a stroke width of 0, updatePath skips the half-stroke offset.
        this.strokePaint.setStrokeWidth(style.strokeWidth);
        this.mirrored = style.mirrored;
    }

    /**
     * draw the stroke。
     */
    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawPath(this.path, this.strokePaint);
    }

    /**
     * draw the fill。
     */
    @Override
    public void drawFill(Canvas canvas) {
        canvas.drawPath(this.path, this.fillPaint);
    }

    /**
     * the style definition.
     */
    public static class ShapeStyle {

        /**
         * scale.
         */
        public float scale = 1.0f;

        /**
         * the stroke width.
         */
        public float strokeWidth = 0.0f;

        /**
         * the stroke color.
         */
        public int strokeColor = Color.TRANSPARENT;

        /**
         * the fill color.
         */
        public int fillColor = Color.WHITE;

        /**
         * corner radius.
         */
        public float cornerRadius = 0.0f;

        /**
         * mirrored.
         */
        public boolean mirrored;
    }
}
