/*
 * Adds a rectangle as its own closed contour for "rect", taking x, y, width and height; it does
 * not depend on the path's last point. With fewer than four values it returns false.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

import com.meituan.msi.util.DisplayUtil;

public class PathRect implements IPathRender {
    protected static final String NAME = "rect";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        if (data == null || data.length < 4) {
            return false;
        }

        float left = DisplayUtil.getDoublePx(data, 0);
        float top = DisplayUtil.getDoublePx(data, 1);
        // Right and bottom are origin plus size: 5, 5, 10, 20 gives (5,5)-(15,25), wound
        // clockwise.
        float right = left + DisplayUtil.getDoublePx(data, 2);
        float bottom = top + DisplayUtil.getDoublePx(data, 3);
        path.addRect(left, top, right, bottom, Path.Direction.CW);
        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
