/*
 * Closes the current contour for "closePath" by joining its last point back to its first. The data
 * is never read, so any argument count works.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

public class PathClose implements IPathRender {
    protected static final String NAME = "closePath";

    @Override
    public boolean render(Path path, double[] data) {
        if (path == null) {
            return false;
        }
        path.close();
        return true;
    }

    @Override
    public String getMethod() {
        return NAME;
    }
}
