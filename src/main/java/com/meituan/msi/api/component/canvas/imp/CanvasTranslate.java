/*
 * Shifts the canvas origin by dx, dy read through getGsonPx. The shift stacks onto the current
 * matrix and affects every later draw until a restore or setTransform. With fewer than two
 * arguments it returns false.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasTranslate implements ICanvasDraw {
    @Override
    public final boolean draw(MsiCanvasWrapper context, Canvas canvas, JsonArray jsonArr) {
        if (jsonArr.size() < 2) {
            return false;
        }
        float dx = DisplayUtil.getGsonPx(jsonArr, 0);
        float dy = DisplayUtil.getGsonPx(jsonArr, 1);
        canvas.translate(dx, dy);
        return true;
    }

    @Override
    public final String getMethod() {
        return "translate";
    }
}
