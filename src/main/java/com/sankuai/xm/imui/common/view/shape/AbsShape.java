package com.sankuai.xm.imui.common.view.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A shape that a shape layout draws behind its children and clips them to: its path follows the
 * layout's bounds, its fill goes below the children and its stroke above them.
 */
public abstract class AbsShape {

    /**
     * Rebuilds the path for bounds relative to the view's own origin.
     */
    public abstract void updatePath(RectF bounds);

    public abstract void drawFill(Canvas canvas);

    public abstract void drawStroke(Canvas canvas);
}
