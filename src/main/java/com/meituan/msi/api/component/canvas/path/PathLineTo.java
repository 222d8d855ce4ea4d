/*
 * Adds a straight segment for "lineTo" from the path's last point to x, y; with no earlier point
 * the line starts at (0,0). With fewer than two values it returns false and leaves the path as it
 * is.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

import com.meituan.msi.util.DisplayUtil;

public class PathLineTo implements IPathRender {
    protected static final String NAME = "lineTo";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        if (data == null || data.length < 2) {
            return false;
        }

        float x = DisplayUtil.getDoublePx(data, 0);
        float y = DisplayUtil.getDoublePx(data, 1);
        path.lineTo(x, y);
        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
