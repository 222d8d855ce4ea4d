package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;

/**
 * One drawing command. getMethod gives the command name it handles, and draw returns false when
 * its arguments are too few.
 */
public interface ICanvasDraw {
    /**
     * 进行绘制
     *
     * @param context  Canvas Context
     * @param canvas   画布
     * @param jsonArr  采用数组格式的方法参数
     * @return true 绘制成功，false 绘制失败
     */
    boolean draw(MsiCanvasWrapper context, Canvas canvas, JsonArray jsonArr);

    /**
     * @return 方法名
     */
    String getMethod();
}
