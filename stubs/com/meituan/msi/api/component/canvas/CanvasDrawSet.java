// Stand-in for the MSI SDK's canvas command set: reads a draw call's commands and runs each through the command that has its name.
package com.meituan.msi.api.component.canvas;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.msi.api.component.canvas.bean.RendParam;
import com.meituan.msi.api.component.canvas.imp.CanvaSetLineJoin;
import com.meituan.msi.api.component.canvas.imp.CanvaSetLineWidth;
import com.meituan.msi.api.component.canvas.imp.CanvaTransform;
import com.meituan.msi.api.component.canvas.imp.CanvasArc;
import com.meituan.msi.api.component.canvas.imp.CanvasClearRect;
import com.meituan.msi.api.component.canvas.imp.CanvasClip;
import com.meituan.msi.api.component.canvas.imp.CanvasClipPath;
import com.meituan.msi.api.component.canvas.imp.CanvasDrawImage;
import com.meituan.msi.api.component.canvas.imp.CanvasFillPath;
import com.meituan.msi.api.component.canvas.imp.CanvasFillRect;
import com.meituan.msi.api.component.canvas.imp.CanvasFillText;
import com.meituan.msi.api.component.canvas.imp.CanvasGlobalCompositeOperation;
import com.meituan.msi.api.component.canvas.imp.CanvasLineCap;
import com.meituan.msi.api.component.canvas.imp.CanvasLineDash;
import com.meituan.msi.api.component.canvas.imp.CanvasLineHeight;
import com.meituan.msi.api.component.canvas.imp.CanvasRestore;
import com.meituan.msi.api.component.canvas.imp.CanvasRotate;
import com.meituan.msi.api.component.canvas.imp.CanvasSetTransform;
import com.meituan.msi.api.component.canvas.imp.CanvasStrokePath;
import com.meituan.msi.api.component.canvas.imp.CanvasStrokeRect;
import com.meituan.msi.api.component.canvas.imp.CanvasStrokeText;
import com.meituan.msi.api.component.canvas.imp.CanvasTranslate;
import com.meituan.msi.api.component.canvas.imp.ICanvasDraw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanvasDrawSet {

    private final Map<String, ICanvasDraw> draws = new HashMap<>();

    public CanvasDrawSet() {
        ICanvasDraw[] all = {new CanvaSetLineJoin(), new CanvaSetLineWidth(), new CanvaTransform(),
                new CanvasArc(), new CanvasClearRect(), new CanvasClip(), new CanvasClipPath(),
                new CanvasDrawImage(), new CanvasFillPath(), new CanvasFillRect(), new CanvasFillText(),
                new CanvasGlobalCompositeOperation(), new CanvasLineCap(), new CanvasLineDash(),
                new CanvasLineHeight(), new CanvasRestore(), new CanvasRotate(), new CanvasSetTransform(),
                new CanvasStrokePath(), new CanvasStrokeRect(), new CanvasStrokeText(), new CanvasTranslate()};
        for (ICanvasDraw draw : all) {
            draws.put(draw.getMethod(), draw);
        }
    }

    /**
     * Reads commands given as [{"method": name, "data": [args]}, ...]; entries that are no such
     * object are skipped.
     */
    public static List<RendParam> parseRendParams(JsonArray params) {
        List<RendParam> result = new ArrayList<>();
        if (params == null) {
            return result;
        }
        for (JsonElement element : params) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement method = object.get("method");
            JsonElement data = object.get("data");
            if (method == null || !method.isJsonPrimitive()) {
                continue;
            }
            result.add(new RendParam(method.getAsString(), data != null && data.isJsonArray() ? data.getAsJsonArray() : null));
        }
        return result;
    }

    public static List<RendParam> toRendParams(JsonArray params) {
        return parseRendParams(params);
    }

    /**
     * Runs the commands in order; "save" keeps the canvas and both paints for "restore". Returns
     * false if a command is unknown or refuses its arguments; the commands before it stay drawn.
     */
    public boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray actions) {
        for (RendParam param : parseRendParams(actions)) {
            if ("save".equals(param.method)) {
                canvas.save();
                wrapper.save();
                continue;
            }
            ICanvasDraw draw = draws.get(param.method);
            if (draw == null || !draw.draw(wrapper, canvas, param.data)) {
                return false;
            }
        }
        return true;
    }
}
