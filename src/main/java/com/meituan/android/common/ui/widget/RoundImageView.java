/*
 * An ImageView that clips its drawing to a rounded rectangle matching the view bounds and can
 * stroke a border along that edge. All three constructors call initAttributes after super, which
 * reads radius, border width, border color and border visibility from the riv_ attributes. Each
 * setter changes one of these later and invalidates. onSizeChanged keeps outerRect equal to the
 * view size, and onDraw builds both the clip and the border from it every frame.
 */
package com.meituan.android.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.meituan.android.common.ui.R;

/**
 * 圆角imageview
 * 可自定义圆角大小  和  边框大小边缘
 */
public class RoundImageView extends AppCompatImageView {
    private Path clipPath;
    private RectF outerRect;
    private RectF innerRect;
    private Paint borderPaint;

    /**
     * The width is in pixels. Because the stroke is centered on a path inset by half this width,
     * the whole border stays inside the view edge.
     */
    private int borderWidth = 1;  // 边框宽度默认1pix
    private int borderColor = 0xFFF0F0F0;  // 边框颜色默认

    /**
     * A radius of zero gives square corners for both the clip and the border.
     */
    private int radius = 0;  // 圆角半径默认

    // 是否显示边框
    private boolean hasBorder = true;

    public RoundImageView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    // 属性初始化
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The current field values serve as the defaults, so an attribute left out of the layout
        // keeps its field initializer.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, defStyleRes);

        // 初始化边框宽度，圆角半径属性
        borderWidth = arr.getDimensionPixelSize(R.styleable.RoundImageView_riv_borderWidth, borderWidth);
        borderColor = arr.getColor(R.styleable.RoundImageView_riv_borderColor, borderColor);
        radius = arr.getDimensionPixelSize(R.styleable.RoundImageView_riv_radius, radius);

        hasBorder = arr.getBoolean(R.styleable.RoundImageView_riv_border, hasBorder);

        arr.recycle();

        // These are created once here and reused by onSizeChanged and onDraw, so they must exist
        // before the first layout.
        clipPath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        borderPaint = new Paint();
    }

    /**
     * 设置边缘宽度和颜色，单位像素
     */
    public void setBorder(int borderWidth, int borderColor) {
        // Values are pixels and are used as given, with no density conversion.
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * 设置圆角半径，单位像素
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * 设置是否显示边框
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the outer rectangle is kept here; innerRect is derived from it while drawing.
        if (w != oldw || h != oldh) {
            outerRect.left = 0;
            outerRect.top = 0;
            outerRect.bottom = h;
            outerRect.right = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first lets restoreToCount drop the rounded clip, so it does not carry over into
        // later drawing on the shared canvas.
        int sc = canvas.save();

        clipPath.reset();
        // The path is rebuilt each frame, so a radius change takes effect on the next invalidate.
        clipPath.addRoundRect(outerRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // The image is drawn inside the clip, so its corners are cut off.
        super.onDraw(canvas);

        // A stroke straddles its path, so insetting by half the width keeps the whole border
        // inside the clip. With width 2 on a 100x50 view, the stroke path runs from (1,1) to
        // (99,49).
        if (hasBorder) {
            // 计算绘制的边框大小
            innerRect.left = outerRect.left + borderWidth / 2f;
            innerRect.top = outerRect.top + borderWidth / 2f;
            innerRect.right = outerRect.right - borderWidth / 2f;
            innerRect.bottom = outerRect.bottom - borderWidth / 2f;

            // 绘制边框
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);

            // The border is drawn after the image, so it sits on top of it.
            canvas.drawRoundRect(innerRect, radius, radius, borderPaint);
        }

        canvas.restoreToCount(sc);
    }

    /**
     * dp 转 px
     */
    public int dpToPx(int rawPx) {
        // Treats the argument as dp and truncates the pixel result, so 5 at density 2.75 gives 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rawPx, getResources().getDisplayMetrics());
    }
}
