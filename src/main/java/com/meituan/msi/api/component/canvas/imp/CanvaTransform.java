/*
 * Applies a transform call: six numbers are placed into an Android Matrix and concatenated onto
 * the canvas, so the new transform stacks on any rotation, scale or translation already in effect
 * until a restore.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvaTransform implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // Fewer than six values returns false; extra values are ignored.
        if (params.size() < 6) {
            return false;
        }
        float scaleX = (float) params.get(0).getAsDouble();
        float skewY = (float) params.get(1).getAsDouble();
        float skewX = (float) params.get(2).getAsDouble();
        float scaleY = (float) params.get(3).getAsDouble();
        // Only the two translation terms go through pixel conversion, while the scale and skew
        // terms are ratios and stay as given, so transform(1, 0, 0, 1, 10, 20) just shifts the
        // origin by 10 and 20 converted to pixels.
        float translateX = DisplayUtil.getGsonPx(params, 4);
        float translateY = DisplayUtil.getGsonPx(params, 5);
        Matrix matrix = new Matrix();
        matrix.reset();
        // The six values form the affine matrix as given, which then maps through the canvas's
        // existing matrix.
        matrix.setValues(new float[]{scaleX, skewX, translateX, skewY, scaleY, translateY, 0f, 0f, 1f});

        canvas.concat(matrix);
        return true;
    }

    @Override
    public final String getMethod() {
        return "transform";
    }

}
