/*
 * Draws a path described in the arguments. CanvasDrawSet.toRendParams turns the array into
 * RendParam steps, and the shared CanvasPath.DEFAULT replays those steps into an android Path. The
 * path is drawn with the context's paint as earlier commands left it.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.CanvasDrawSet;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.api.component.canvas.bean.RendParam;
import com.meituan.msi.api.component.canvas.path.CanvasPath;

import java.util.List;

public class CanvasStrokePath implements ICanvasDraw {
    @Override
    public final boolean draw(MsiCanvasWrapper context, Canvas canvas, JsonArray jsonArr) {
        List<RendParam> lists = CanvasDrawSet.toRendParams(jsonArr);
        // A null or empty step list yields an empty Path rather than null, so drawPath still runs
        // safely.
        Path path = CanvasPath.DEFAULT.toPath(lists);
        Paint paint = context.paint;
        canvas.drawPath(path, paint);
        // Always reports success, even when steps were skipped.
        return true;
    }

    @Override
    public final String getMethod() {
        return "strokePath";
    }
}
