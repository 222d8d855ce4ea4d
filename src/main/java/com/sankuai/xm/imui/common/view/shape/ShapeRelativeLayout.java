/*
 * A RelativeLayout that keeps its shape in a PathShapeHelper: the shape is read and set through
 * the helper, the helper gets the new bounds after each layout that changed them, and child
 * drawing is bracketed by the helper's beginDraw and endDraw calls on the same canvas.
 */
package com.sankuai.xm.imui.common.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 不规则形状RelativeLayout
 */
public class ShapeRelativeLayout extends RelativeLayout implements ShapeLayout {
    private final PathShapeHelper shapeHelper = new PathShapeHelper(this);

    public ShapeRelativeLayout(Context context) {
        this(context, null);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are pushed only when the layout changed, so an unchanged relayout keeps the
        // helper's last bounds.
        if (changed) {
            shapeHelper.updateBounds(left, top, right, bottom);
        }
    }

    @Override
    public AbsShape getShape() {
        return shapeHelper.getShape();
    }

    @Override
    public void setShape(AbsShape shape) {
        shapeHelper.setShape(shape);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // beginDraw must run before the children draw and endDraw after them, so whatever the
        // helper sets on the canvas covers every child.
        shapeHelper.beginDraw(canvas);

        super.dispatchDraw(canvas);

        shapeHelper.endDraw(canvas);
    }

}
