/*
 * A custom View that draws groups of debug shapes. Each group is keyed by a scene name, and each
 * shape is keyed by an integer id within its scene. A scene must first be registered with
 * clearScene, because putShape into an unregistered scene is dropped. Storing or removing shapes
 * does not redraw, so callers follow with invalidateView. Its postInvalidate may be called from
 * any thread and leads to onDraw, which walks every scene and shape with one shared Paint.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.debugshape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk_ui.utils.debugger.debugshape.DebugShape.DebugShapeConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DebugShapeView extends View {

    /**
     * Maps each scene name to its shapes by id. HashMap order is unspecified, so which scene is
     * painted on top is not controlled. Within a scene, ArrayMap keeps keys sorted by hash and an
     * Integer hashes to its own value, so shapes draw in ascending id order.
     */
    private HashMap<String, ArrayMap<Integer, DebugShape>> sceneMap;
    private Paint paint;


    public DebugShapeView(Context context) {
        super(context);
        initialize();
    }

    public DebugShapeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Both constructors call this, so the map and the paint exist before any public method runs.
     */
    private void initialize() {
        paint = new Paint();
        sceneMap = new HashMap<>();
    }

    /**
     * Also serves as registration: the first call for a name creates an empty map, and later calls
     * empty the existing one.
     */
    public void clearScene(String scene) {
        if (sceneMap.get(scene) != null) {
            sceneMap.get(scene).clear();
        } else {
            sceneMap.put(scene, new ArrayMap<>());
        }
    }

    public void putShape(String scene, int shapeId, DebugShape debugShape) {
        if (sceneMap.get(scene) != null) {
            // An existing id is overwritten, so each id holds at most one shape per scene.
            sceneMap.get(scene).put(shapeId, debugShape);
        }
    }

    public boolean hasShape(String scene, int shapeId) {
        return sceneMap.get(scene) != null && sceneMap.get(scene).get(shapeId) != null;
    }

    public DebugShape getShape(String scene, int shapeId) {
        if (sceneMap.get(scene) != null) {
            return sceneMap.get(scene).get(shapeId);
        } else {
            return null;
        }
    }

    public void removeShape(String scene, int shapeId) {
        if (sceneMap.get(scene) != null) {
            // The scene stays registered even after its last shape is removed.
            sceneMap.get(scene).remove(shapeId);
        }
    }

    public void invalidateView() {
        postInvalidate();
    }

    public HashMap<String, ArrayMap<Integer, DebugShape>> getSceneMap() {
        return sceneMap;
    }

    /**
     * Adds one line per scene with its shape count; for example, a scene "route" holding 3 shapes
     * adds "route:3".
     */
    public String getStatus() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeubgShape:");
        for (Map.Entry<String, ArrayMap<Integer, DebugShape>> entry : sceneMap.entrySet()) {
            ArrayMap<Integer, DebugShape> map = entry.getValue();
            builder.append("\n" + entry.getKey() + ":" + entry.getValue().size());
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*************************绘制所有的场景*****************************/
        Iterator<Map.Entry<String, ArrayMap<Integer, DebugShape>>> entryIterator = sceneMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            ArrayMap<Integer, DebugShape> shapeArrayMap = entryIterator.next().getValue();
            Iterator<Map.Entry<Integer, DebugShape>> iterator = shapeArrayMap.entrySet().iterator();
            while (iterator.hasNext()) {
                DebugShape debugShape = iterator.next().getValue();
                // Every stored shape needs a config, because its type is read from it.
                int shapeType = debugShape.config.getShapeType();
                DebugShapeConfig config = debugShape.getConfig();
                switch (shapeType) {
                    case DebugShapeConfig.TYPE_POINT:
                        // The single Paint is reset before each shape, so stroke width and style
                        // from the previous shape do not carry over.
                        paint.reset();
                        paint.setColor(config.getColor());
                        paint.setStyle(config.getStyle());
                        // Points take the stroke width whatever the style, and Canvas uses it as
                        // the dot size; a width of 0 gives a one-pixel point.
                        paint.setStrokeWidth(config.getStrokeWidth());
                        canvas.drawPoint(debugShape.getCenterX(),debugShape.getCenterY(),paint);
                        break;
                    case DebugShapeConfig.TYPE_CIRCLE:
                        paint.reset();
                        paint.setColor(config.getColor());
                        paint.setStyle(config.getStyle());
                        // Circles and rectangles get a stroke width only with STROKE; with FILL or
                        // FILL_AND_STROKE it stays at the reset value of 0.
                        if (config.getStyle() == Paint.Style.STROKE) {
                            paint.setStrokeWidth(config.getStrokeWidth());
                        }
                        canvas.drawCircle(debugShape.getCenterX(), debugShape.getCenterY(), debugShape.getRadius(), paint);
                        break;
                    case DebugShapeConfig.TYPE_RECT:
                        paint.reset();
                        paint.setColor(config.getColor());
                        paint.setStyle(config.getStyle());
                        if (config.getStyle() == Paint.Style.STROKE) {
                            paint.setStrokeWidth(config.getStrokeWidth());
                        }
                        canvas.drawRect(debugShape.getLeft(), debugShape.getTop(), debugShape.getRight(), debugShape.getBottom(), paint);
                        break;
                }
            }
        }
    }
}
