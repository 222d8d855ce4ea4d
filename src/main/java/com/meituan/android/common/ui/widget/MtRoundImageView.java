/*
 * An ImageView that draws its drawable into an off-screen ARGB_8888 bitmap clipped to a rounded
 * rectangle, then copies that bitmap onto the real canvas. The radius comes in pixels from the
 * borderRadius attribute, defaulting to 2dp. setBorderRadius changes it in dp, and it is kept in
 * the saved-state Bundle across recreation. onSizeChanged must have created the cache bitmap
 * before onDraw runs with a drawable set, because onDraw erases and draws into that bitmap.
 */
package com.meituan.android.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.meituan.android.common.ui.R;

public class MtRoundImageView extends android.support.v7.widget.AppCompatImageView {

    private static final int DEFAULT_RADIUS_DP = 2;

    /**
     * Corner radius in pixels, used as both the x and y radius of the clip path.
     */
    private int borderRadius;

    private RectF bounds = new RectF();
    private Path clipPath = new Path();
    private Paint paint = new Paint();
    /**
     * Off-screen bitmap the size of the view; it is recreated on each non-zero size change and
     * bound to bitmapCanvas.
     */
    private Bitmap cacheBitmap;
    private Canvas bitmapCanvas;

    /**
     * Bundle keys under which the superclass state and the radius are saved side by side.
     */
    private static final String STATE_INSTANCE = "state_instance";
    private static final String STATE_BORDER_RADIUS = "state_border_radius";

    public MtRoundImageView(Context context) {
        this(context, null);
    }

    public MtRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        bitmapCanvas = new Canvas();

        // getDimensionPixelSize returns the attribute already in pixels. The 2dp default is
        // converted with the display density, so it becomes 6px at density 3.0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtRoundImageView);
        int defaultBorderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_RADIUS_DP, getResources().getDisplayMetrics());
        borderRadius = a.getDimensionPixelSize(R.styleable.MtRoundImageView_borderRadius, defaultBorderRadius);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight) {
            // A zero width or height keeps the previous bitmap, because Bitmap.createBitmap
            // rejects zero dimensions.
            if (width != 0 && height != 0) {
                cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(cacheBitmap);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The path is rebuilt each frame from the current size and radius, so setBorderRadius only
        // needs to invalidate.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, borderRadius, borderRadius, Path.Direction.CW);
        // 先在离屏位图上按圆角裁剪绘制，再整体绘制到画布
        cacheBitmap.eraseColor(0);
        // save and restoreToCount keep clips from piling up on the reused bitmapCanvas from frame
        // to frame.
        int restoreCount = bitmapCanvas.save();
        bitmapCanvas.clipPath(clipPath);
        // Handing bitmapCanvas to the superclass makes the normal image drawing land in the
        // clipped bitmap instead of on screen.
        super.onDraw(bitmapCanvas);
        bitmapCanvas.restoreToCount(restoreCount);
        // The final copy uses the anti-aliased, bitmap-filtering paint set up in the constructor.
        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(STATE_BORDER_RADIUS, borderRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state not produced by this class's onSaveInstanceState is passed through unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE));
            borderRadius = bundle.getInt(STATE_BORDER_RADIUS);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Takes dp, not pixels: setBorderRadius(4) at density 2.0 stores 8px. It redraws only when the
     * pixel value actually changes.
     */
    public void setBorderRadius(int borderRadiusDp) {
        int borderRadiusPx = dpToPx(borderRadiusDp);
        if (this.borderRadius != borderRadiusPx) {
            this.borderRadius = borderRadiusPx;
            invalidate();
        }
    }

    /**
     * Converts the argument as dp to pixels and truncates, so 3 at density 1.5 gives 4.
     */
    public int dpToPx(int rawPx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rawPx, getResources().getDisplayMetrics());
    }
}
