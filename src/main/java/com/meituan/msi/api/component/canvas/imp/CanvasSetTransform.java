/*
 * Implements the "setTransform" command. It reads six numbers from the argument array, builds a
 * 3x3 affine matrix from them, and installs that matrix on the canvas. With fewer than six
 * arguments it returns false and leaves the canvas untouched.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasSetTransform implements ICanvasDraw {
    @Override
    public final boolean draw(MsiCanvasWrapper context, Canvas canvas, JsonArray jsonArr) {
        if (jsonArr.size() < 6) {
            return false;
        }
        float scaleX = (float) jsonArr.get(0).getAsDouble();
        float hscay = (float) jsonArr.get(1).getAsDouble();
        float xscay = (float) jsonArr.get(2).getAsDouble();
        float scaleY = (float) jsonArr.get(3).getAsDouble();
        // Only the two translation values go through getGsonPx; the four coefficients above are
        // used as raw numbers.
        float x = DisplayUtil.getGsonPx(jsonArr, 4);
        float y = DisplayUtil.getGsonPx(jsonArr, 5);

        // setValues takes row-major order: indices 0 and 3 land on the diagonal, index 2 (xscay)
        // becomes the horizontal skew, index 1 (hscay) the vertical skew, and x, y the last
        // column.
        Matrix m = new Matrix();
        m.reset();
        // The six values are placed directly into the matrix, so they apply exactly as given.
        m.setValues(new float[]{scaleX, xscay, x, hscay, scaleY, y, 0f, 0f, 1f});
        // setMatrix replaces the canvas matrix instead of concatenating, so earlier translate or
        // scale calls on this canvas stop applying.
        canvas.setMatrix(m);
        return true;
    }

    @Override
    public final String getMethod() {
        return "setTransform";
    }
}
