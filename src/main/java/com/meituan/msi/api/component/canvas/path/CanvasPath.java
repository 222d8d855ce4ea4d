/*
 * Builds an android Path from a list of RendParam steps. Each step's method name is looked up in a
 * registry of IPathRender handlers, and the handlers run in list order on one shared Path. Each
 * step's JSON data is first flattened into a double[]. The constructor registers eight handlers:
 * moveTo, closePath, lineTo, quadraticCurveTo, bezierCurveTo, arc, arcTo and rect.
 */
package com.meituan.msi.api.component.canvas.path;

import android.graphics.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.meituan.msi.api.component.canvas.bean.RendParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路径生成
 *
 */
public class CanvasPath {

    /**
     * 默认实现类
     */
    public static CanvasPath DEFAULT = new CanvasPath();

    /**
     * Keyed by each handler's getMethod() value, which is matched against RendParam.method.
     */
    private Map<String, IPathRender> renders = new HashMap<>();

    public CanvasPath() {
        this.register(new PathMoveTo());
        this.register(new PathClose());
        this.register(new PathLineTo());
        this.register(new PathQuadTo());
        this.register(new PathCubicTo());
        this.register(new PathArc());
        this.register(new PathArcTo());
        this.register(new PathRect());
    }

    public final Path toPath(List<RendParam> rendParams) {
        Path path = new Path();
        if (rendParams == null || rendParams.size() == 0) {
            return path;
        }
        // Null steps and unknown method names are skipped silently; the steps after them still
        // apply.
        for (RendParam rendParam : rendParams) {
            if (rendParam == null) {
                continue;
            }

            IPathRender render = this.renders.get(rendParam.method);
            if (render == null) {
                continue;
            }

            double[] doubles = null;
            JsonArray data = rendParam.data.getAsJsonArray();
            if (data != null) {
                // The array is sized to the element count, but only numbers and booleans fill
                // slots. Other elements shift later values left and leave zeros at the end, e.g.
                // [10, "a", 20] becomes {10, 20, 0}.
                doubles = new double[data.size()];
                int i = 0;

                for (JsonElement element : rendParam.data) {
                    if (element instanceof JsonPrimitive) {
                        JsonPrimitive primitive = (JsonPrimitive) element;
                        if (primitive.isNumber()) {
                            doubles[i++] = element.getAsDouble();
                        } else if (primitive.isBoolean()) {
                            if (primitive.getAsBoolean()) {
                                // true 记为 2，使 arc 的逆时针判断（> 1）成立
                                doubles[i++] = 2;
                            } else {
                                doubles[i++] = 0;
                            }
                        }
                    }
                }
            }
            // The handler's boolean result is ignored. A handler that rejects short data leaves
            // the path unchanged, and the loop moves on.
            render.render(path, doubles);
        }
        return path;
    }

    /**
     * 注册
     *
     * @param render 路径生成器
     */
    private void register(IPathRender render) {
        // A second handler with the same method name would overwrite the first.
        this.renders.put(render.getMethod(), render);
    }
}
