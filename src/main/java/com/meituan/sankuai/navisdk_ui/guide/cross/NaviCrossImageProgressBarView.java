/*
 * Draws a progress fill over a cross image: a rectangle from the left edge whose width is the
 * measured width times progress, clipped by a path with two rounded corners. onMeasure rebuilds
 * that path and the cached size. updateProgress sets progress from the guide info distance and
 * requests a redraw. onDraw paints using both, so it relies on a prior measure pass with non-zero
 * size.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

/**
 * 路口图片上的导航进度条样式
 */
public class NaviCrossImageProgressBarView extends View {
    // 进度值(进度的数量一直是100)
    private float progress = 0f;
    private Path clipPath;
    private float cornerRadius;
    private int viewWidth;
    private int viewHeight;
    
    private RectF progressRect;
    private Paint progressPaint;
    
    public NaviCrossImageProgressBarView(Context context) {
        this(context, null);
    }

    public NaviCrossImageProgressBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviCrossImageProgressBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius();
    }

    private void initCornerRadius() {
        // Computed once at construction; re-measuring does not recompute it.
        cornerRadius = PhoneUtils.dp2px(13f);
    }
    
    private void updateClipPath() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A zero-sized measure keeps the previous path and size instead of building an empty path.
        if(width == 0 || height == 0) {
            return;
        }
        viewWidth = width;
        viewHeight = height;

        clipPath = new Path();
        // The radii array holds x/y pairs per corner; only the first two corners get cornerRadius,
        // the last two stay square.
        clipPath.addRoundRect(
                0, viewHeight, viewWidth, 0,
                new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0},
                Path.Direction.CW);
    }

    public void updateProgress(CrossImageProgressInfo crossImageProgressInfo) {
        if(crossImageProgressInfo == null || crossImageProgressInfo.getGuideInfo() == null) {
            Statistic.newEntity().monitor(NaviCrossImageProgressBarView.class, "updateProgress", "crossImageProgressInfo is null || crossImageProgressInfo.getVectorCrossGuideInfo() is null");
            return;
        }

        // Distance divided by 100 becomes the fraction of the width, so a distance of 100 yields 1
        // and fills the bar; larger values are not clamped. A negative result is logged and the
        // previous progress is kept.
        float rate = crossImageProgressInfo.getGuideInfo().getDistance() / 100;
        if(rate < 0) {
            Statistic.newEntity().monitor(NaviCrossImageProgressBarView.class, "updateProgress", "rate is a negative number");
            return;
        }
        progress = rate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip is applied before save(), so restore() does not undo it.
        canvas.clipPath(clipPath);

        canvas.save();

        // Rect and paint are created on the first draw and reused afterwards.
        if(progressRect == null) {
            progressRect = new RectF();
        }
        if(progressPaint == null) {
            progressPaint = new Paint();
        }
        // E.g. a 300 px wide view at progress 0.4 fills 120 px.
        float progressWidth = viewWidth * progress;
        progressRect.left = 0;
        progressRect.top = viewHeight;
        progressRect.right = progressWidth;
        progressRect.bottom = 0;
        
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(false);
        progressPaint.setColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_cross_image_progress));
        canvas.drawRect(progressRect, progressPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateClipPath();
    }
}
