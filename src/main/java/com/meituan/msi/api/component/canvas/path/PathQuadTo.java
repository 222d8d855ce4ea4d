/*
 * Appends a quadratic Bezier for "quadraticCurveTo". Values 0 and 1 are the control point and
 * values 2 and 3 the end point, and the curve starts from the path's last point. With fewer than
 * four values it returns false and leaves the path unchanged.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

import com.meituan.msi.util.DisplayUtil;

public class PathQuadTo implements IPathRender {
    protected static final String NAME = "quadraticCurveTo";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        if (data == null || data.length < 4) {
            return false;
        }

        float cpx = DisplayUtil.getDoublePx(data, 0);
        float cpy = DisplayUtil.getDoublePx(data, 1);
        float x = DisplayUtil.getDoublePx(data, 2);
        float y = DisplayUtil.getDoublePx(data, 3);
        path.quadTo(cpx, cpy, x, y);
        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
