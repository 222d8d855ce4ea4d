/*
 * Parses the arguments with CanvasDrawSet.parseRendParams, builds a Path with CanvasPath.DEFAULT
 * and intersects the canvas clip with it, so later drawing stays inside that shape until a restore
 * undoes it.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Path;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.CanvasDrawSet;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.api.component.canvas.bean.RendParam;
import com.meituan.msi.api.component.canvas.path.CanvasPath;

import java.util.List;

public class CanvasClip implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        List<RendParam> pathList = CanvasDrawSet.parseRendParams(params);
        Path path = CanvasPath.DEFAULT.toPath(pathList);
        // clipPath only narrows the current clip; a larger path cannot widen an earlier clip.
        canvas.clipPath(path);
        return true;
    }

    @Override
    public final String getMethod() {
        return "clip";
    }
}
