/*
 * Starts a new contour at x, y for "moveTo" without drawing anything. Later line, curve and arc
 * steps begin from this point. With fewer than two values it returns false.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

import com.meituan.msi.util.DisplayUtil;

public class PathMoveTo implements IPathRender {
    protected static final String NAME = "moveTo";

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
        path.moveTo(x, y);
        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
