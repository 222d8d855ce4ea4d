package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;

public class CanvasRotate implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        if (params.size() <= 0) {
            return false;
        }
        //处理角度
        float rotate = (float) params.get(0).getAsDouble();
        // Radians to degrees, so π/4 becomes 45; Android turns clockwise for positive angles about
        // the current origin.
        rotate = (float) (rotate / Math.PI * 180);
        //旋转
        canvas.rotate(rotate);
        return true;
    }

    @Override
    public final String getMethod() {
        return "rotate";
    }
}
