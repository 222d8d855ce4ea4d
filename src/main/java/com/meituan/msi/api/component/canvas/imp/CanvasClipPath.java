/*
 * Handles the clipPath command: the arguments are parsed into RendParam entries and built into a
 * Path by CanvasPath.DEFAULT.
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

public class CanvasClipPath implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        List<RendParam> pathList = CanvasDrawSet.parseRendParams(params);
        Path path = CanvasPath.DEFAULT.toPath(pathList);
        // The canvas clip is intersected with the path, so drawing stays inside it until a restore
        // undoes it.
        canvas.clipPath(path);
        return true;
    }

    @Override
    public final String getMethod() {
        return "clipPath";
    }
}
