/*
 * Draws a square check box as one of two bitmaps, scaled to fill the area inside the padding. The
 * unchecked bitmap is decoded in every constructor, while the checked bitmap and a paint are
 * created lazily the first time the checked state is drawn. setChecked, setColor and setCallback
 * return the view so calls can be chained, and a registered callback hears about each real change
 * of state.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.Utils;

public class RoundCheckBox extends View {

    private Bitmap uncheckedBitmap = null;
    private Bitmap checkedBitmap = null;
    private Paint paint = null;
    private RectF bounds = new RectF();
    IEventParamCallback<Boolean> callback = null;
    boolean checked = false;

    public RoundCheckBox(Context context) {
        super(context);
        initBitmaps();
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBitmaps();
    }

    private void initBitmaps() {
        try {
            // A decoding failure is swallowed and leaves the bitmap null, in which case onDraw
            // draws nothing while unchecked.
            uncheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_roundcheckbox_bg_normal);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mWidth;
        int mWidthHint = (int) Utils.dp2px(20.0f);

        // Wrap-content and unspecified sizes fall back to 20dp; only an exact size is taken from
        // the spec.
        if (MeasureSpec.AT_MOST == mWidthMode || MeasureSpec.UNSPECIFIED == mWidthMode) {
            mWidth = mWidthHint;
        } else {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mHeight;
        int mHeightHint = (int) Utils.dp2px(20.0f);

        if (MeasureSpec.AT_MOST == mHeightMode || MeasureSpec.UNSPECIFIED == mHeightMode) {
            mHeight = mHeightHint;
        } else {
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        // keep the box square, using the smaller side
        if (mHeight > mWidth) {
            mHeight = mWidth;
        } else {
            mWidth = mHeight;
        }
        // For an exact width of 100px and a wrap-content height where 20dp is 60px, both sides
        // become 60px.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // bounds stays empty until the first layout pass that reports a change, so the bitmaps
        // have no area to fill before then.
        if (changed) {
            bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    public RoundCheckBox setChecked(boolean checked) {
        // Setting the same value returns early, so the callback fires only on a real change.
        if (this.checked != checked) {
            this.checked = checked;
            if (callback != null) {
                // The posted callback reads the field when it runs, not the value passed here.
                // Setting true and then false before it runs delivers false twice.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEventParam(RoundCheckBox.this.checked);
                    }
                });
            }
            invalidate();
        }
        return this;
    }

    public RoundCheckBox setColor(@ColorInt int color) {
        createPaint(color);
        invalidate();
        return this;
    }

    public RoundCheckBox setCallback(IEventParamCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }


    private void prepareCheckedBitmap() {
        if (paint == null) {
            // Creates a paint only when none exists, so a colour set earlier through setColor is
            // kept.
            createPaint(Color.parseColor("#06c1ae"));
        }
        if (checkedBitmap == null) {
            checkedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ninediagram_verify_success);
        }
    }

    private void createPaint(@ColorInt int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checked) {
            if (uncheckedBitmap != null) {
                canvas.drawBitmap(uncheckedBitmap, null, bounds, null);
            }
        } else {
            prepareCheckedBitmap();

            if (checkedBitmap != null) {
                canvas.drawBitmap(checkedBitmap, null, bounds, null);
            }
        }
    }
}
