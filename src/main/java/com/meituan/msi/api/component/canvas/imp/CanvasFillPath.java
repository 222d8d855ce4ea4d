/*
 * Parses the arguments into RendParam entries, turns them into a Path with CanvasPath.DEFAULT and
 * draws it with wrapper.paint, whose style and composite mode decide the result; msiPaint settings
 * such as dashes do not apply here.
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

public class CanvasFillPath implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        List<RendParam> pathList = CanvasDrawSet.parseRendParams(params);
        Path path = CanvasPath.DEFAULT.toPath(pathList);
        canvas.drawPath(path, wrapper.paint);
        return true;
    }

    @Override
    public final String getMethod() {
        return "fillPath";
    }
}
