/*
 * View that draws a labelled grid of horizontal and vertical lines plus a border across its whole
 * bounds. Row spacing is gridSize scaled by heightRate, and column spacing is gridSize scaled by
 * widthRate. Each line is labelled with its pixel offset. The setters store the new value and, for
 * colour, alpha and text settings, update the Paint objects at once. They then invalidate so the
 * next onDraw uses the change.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 网格线标尺
 */

public class RulerGridView extends View {

    private int gridSize = 50; // 网格间隔
    private int gridAlpha = 100; // 网格透明度
    private int gridColor = Color.WHITE; // 网格颜色
    private int textColor = Color.WHITE; // 网格文字颜色
    private float widthRate = 1.0f;//宽度放大倍率
    private float heightRate = 1.0f;//高度放大倍率

    /**
     * Both are created in init, which every constructor calls; the setters that touch them rely on
     * construction having finished.
     */
    private Paint gridPaint, textPaint;

    public RulerGridView(Context context) {
        super(context);
        init();
    }

    public RulerGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 初始化画笔
        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        // Set after setColor because Paint.setColor also replaces the paint's alpha with the
        // colour's own.
        gridPaint.setAlpha(gridAlpha);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(16);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // 绘制网格，间隔不足 1 像素时跳过，避免死循环
        int stepY = (int) (gridSize * heightRate);
        for (int y = stepY; stepY > 0 && y < h; y += stepY) {
            canvas.drawLine(0, y, w, y, gridPaint);
            // The label is centred at x=20 because of the CENTER text alignment, and sits 4 px
            // below its line.
            canvas.drawText(String.valueOf(y), 20, y + 4, textPaint);
        }

        int stepX = (int) (gridSize * widthRate);
        for (int x = stepX; stepX > 0 && x < w; x += stepX) {
            canvas.drawLine(x, 0, x, h, gridPaint);
            // Column labels sit at y=15, centred on each line's x position.
            canvas.drawText(String.valueOf(x), x, 15, textPaint);
        }

        // 绘制标尺边框
        canvas.drawRect(0, 0, w, h, gridPaint);
    }

    /**
     * 设置网格样式
     *
     * @param alpha 透明度
     */
    public void setGridAlpha(int alpha) {
        gridAlpha = alpha;
        gridPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * 设置网格样式
     *
     * @param color 网格颜色
     */
    public void setGridColor(int color) {
        gridColor = color;
        // This also resets the paint's alpha to the colour's own alpha, so call setGridAlpha
        // afterwards to keep a custom transparency.
        gridPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置网格样式
     *
     * @param size 网格间隔
     */
    public void setGridSize(int size) {
        // No check is made: a zero or negative size makes both step values non-positive, so only
        // the border is drawn.
        gridSize = size;
        invalidate();
    }

    /**
     * 设置网格样式
     *
     * @param rate 高度放大倍率
     */
    public void setHeightRate(float rate) {
        heightRate = rate;
        invalidate();
    }

    /**
     * 设置网格样式
     *
     * @param color 网格文字颜色
     */
    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置文字样式
     *
     * @param size 文字大小
     */
    public void setTextSize(float size) {
        // Applied straight to textPaint; no field keeps this value.
        textPaint.setTextSize(size);
        invalidate();
    }

    /**
     * 设置网格样式
     *
     * @param rate 宽度放大倍率
     */
    public void setWidthRate(float rate) {
        widthRate = rate;
        invalidate();
    }
}
