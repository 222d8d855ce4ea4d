/*
 * Holds the geometry of one debug shape (a point, a circle or a rectangle) plus a nested style
 * config, and DebugShapeView reads both when it draws. Fields for all three kinds sit side by
 * side. Which of them are used depends only on the config's shape type, not on the factory that
 * built the shape. Every setter returns this, so a shape can be built and styled in one chain,
 * such as createCircle(10, 20, 5).setConfig(cfg). The factories leave config null, so it must be
 * set before the shape is stored in a view that draws it.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.debugshape;

import android.graphics.Paint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DebugShape {
    /**
     * Center of a point or circle; rectangles use left, top, right and bottom instead.
     */
    public float centerX;
    public float centerY;
    public float radius;
    /**
     * Rectangle edges are stored as given; nothing checks that left is below right or that top is
     * below bottom.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * Supplies the shape type, color and paint style used when this shape is drawn.
     */
    public DebugShapeConfig config;

    /**
     * 构造圆
     *
     * @param centerX
     * @param centerY
     * @param radius
     */
    public DebugShape setCircle(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        // Returning this lets the static factories below create and fill a shape in a single
        // expression.
        return this;
    }

    /**
     * 构造点
     *
     * @param centerX
     * @param centerY
     */
    public DebugShape setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        return this;
    }

    /**
     * 构造矩形
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public DebugShape setRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public static DebugShape createCircle(float centerX, float centerY, float radius) {
        return new DebugShape().setCircle(centerX, centerY, radius);
    }

    /**
     * A point reuses the circle's center fields, and its radius stays 0.
     */
    public static DebugShape createPoint(float centerX, float centerY) {
        return new DebugShape().setCenter(centerX, centerY);
    }

    public static DebugShape createRect(float left, float top, float right, float bottom) {
        return new DebugShape().setRect(left, top, right, bottom);
    }


    public float getBottom() {
        return bottom;
    }

    public DebugShapeConfig getConfig() {
        return config;
    }

    public float getLeft() {
        return left;
    }

    public float getRadius() {
        return radius;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public DebugShape setBottom(float bottom) {
        this.bottom = bottom;
        return this;
    }

    public DebugShape setConfig(DebugShapeConfig config) {
        this.config = config;
        return this;
    }

    public DebugShape setLeft(float left) {
        this.left = left;
        return this;
    }

    public DebugShape setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public DebugShape setRight(float right) {
        this.right = right;
        return this;
    }

    public DebugShape setTop(float top) {
        this.top = top;
        return this;
    }

    public DebugShape setCenterX(float centerX) {
        this.centerX = centerX;
        return this;
    }

    public DebugShape setCenterY(float centerY) {
        this.centerY = centerY;
        return this;
    }


    /**
     * Style for one shape. The three factories differ only in which numeric fields they fill:
     * create sets size and a zero stroke width, createFilled leaves both stroke width and size at
     * 0, and createStroked sets the stroke width but leaves size at 0. The style argument does not
     * depend on the factory name, so createFilled with Paint.Style.STROKE still yields a stroked
     * shape.
     */
    public static class DebugShapeConfig {
        /**
         * Kept only in source, so this annotation has no effect at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ShapeTypeIntDef {
        }

        /**
         * Values for shapeType; DebugShapeView draws only these three and skips any other value.
         */
        public static final int TYPE_POINT = 0;
        public static final int TYPE_CIRCLE = 1;
        public static final int TYPE_RECT = 2;
        private Paint.Style style;
        private float strokeWidth;
        private int shapeType;
        private int color;
        private float size;

        public static DebugShapeConfig create(int color, Paint.Style style, float size, int shapeType) {
            DebugShapeConfig config = new DebugShapeConfig();
            config.color = color;
            config.style = style;
            // In a Paint, a stroke width of 0 means a hairline one pixel wide.
            config.strokeWidth = 0;
            config.shapeType = shapeType;
            config.size = size;
            return config;
        }

        public static DebugShapeConfig createFilled(int color, Paint.Style style, int shapeType) {
            DebugShapeConfig config = new DebugShapeConfig();
            config.color = color;
            config.style = style;
            config.shapeType = shapeType;
            return config;
        }

        public static DebugShapeConfig createStroked(int color, Paint.Style style, float strokeWidth, int shapeType) {
            DebugShapeConfig config = new DebugShapeConfig();
            config.color = color;
            config.style = style;
            config.strokeWidth = strokeWidth;
            config.shapeType = shapeType;
            return config;
        }

        public int getColor() {
            return color;
        }

        public int getShapeType() {
            return shapeType;
        }

        public Paint.Style getStyle() {
            return style;
        }

        public float getSize() {
            return size;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        /**
         * Only color, size and stroke width can change after creation; style and shape type are
         * fixed by the factory.
         */
        public DebugShapeConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public DebugShapeConfig setSize(float size) {
            this.size = size;
            return this;
        }

        public DebugShapeConfig setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }
    }
}
