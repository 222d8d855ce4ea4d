/*
 * Frame layout whose children are clipped to a shape through a PathShapeHelper. dispatchDraw wraps
 * the children's drawing in the helper's begin and end calls. onLayout passes new bounds to the
 * helper so the shape's path follows the layout size.
 */
package com.sankuai.xm.imui.common.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShapeFrameLayout extends FrameLayout implements ShapeLayout {

    private final PathShapeHelper shapeHelper;

    public ShapeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shapeHelper = new PathShapeHelper(this);
    }

    public ShapeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeFrameLayout(Context context) {
        this(context, null);
    }

    @Override
    public AbsShape getShape() {
        return shapeHelper.getShape();
    }

    @Override
    public void setShape(AbsShape shape) {
        // A shape set after the last changed layout has no path until the layout changes again.
        shapeHelper.setShape(shape);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the children are masked; the layout's own background is drawn before dispatchDraw
        // and is not clipped.
        shapeHelper.beginDraw(canvas);
        super.dispatchDraw(canvas);
        shapeHelper.endDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds are refreshed only when the position or size changed.
        if (changed) {
            shapeHelper.updateBounds(left, top, right, bottom);
        }
    }
}
