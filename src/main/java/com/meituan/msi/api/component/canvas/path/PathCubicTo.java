/*
 * Appends a cubic Bezier for "bezierCurveTo". The six values are the first control point, the
 * second control point and the end point, each read through getDoublePx. The curve starts at the
 * path's last point, or at (0,0) if no moveTo came first.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

import com.meituan.msi.util.DisplayUtil;

public class PathCubicTo implements IPathRender {
    protected static final String NAME = "bezierCurveTo";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        // With fewer than six values it returns false and adds nothing to the path.
        if (data == null || data.length < 6) {
            return false;
        }

        float cp1x = DisplayUtil.getDoublePx(data, 0);
        float cp1y = DisplayUtil.getDoublePx(data, 1);
        float cp2x = DisplayUtil.getDoublePx(data, 2);
        float cp2y = DisplayUtil.getDoublePx(data, 3);
        float x = DisplayUtil.getDoublePx(data, 4);
        float y = DisplayUtil.getDoublePx(data, 5);
        path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y);
        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
