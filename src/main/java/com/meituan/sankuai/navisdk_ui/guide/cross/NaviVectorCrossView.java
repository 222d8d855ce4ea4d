/*
 * A map view whose height follows its width, which reports size changes to an optional callback
 * and drops touches until clicking is enabled; each setter feeds one of those three steps.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.TextureMapView;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

public class NaviVectorCrossView extends TextureMapView {
    /**
     * Width over height: at the default, 1/ratio is 0.75, so a 480 px width gives an exact 360 px
     * height.
     */
    private float ratio = 1.3333334f;
    private boolean canClick = false;
    private OnSizeChangeCallback sizeChangeCallback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NaviVectorCrossView(@NonNull Context c) {
        super(c, 3, Platform.NATIVE, "YOUR_MAP_KEY");
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative ratio keeps the parent's height spec; otherwise the height is forced
        // EXACTLY and any parent limit on it is ignored.
        super.onMeasure(widthMeasureSpec, ratio > 0 ? View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * (1.0f / ratio)), View.MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    public interface OnSizeChangeCallback {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h, oldw, oldh);
        if (sizeChangeCallback != null) {
            sizeChangeCallback.onSizeChanged(w,h, oldw, oldh);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canClick) {
            return super.dispatchTouchEvent(event);
        } else {
            // The map and its children never see the event, and returning false leaves the rest of
            // the gesture undelivered here.
            return false;
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }


    /**
     * Nothing here requests a new layout, so a changed ratio shows only on the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSizeChangeCallback(OnSizeChangeCallback sizeChangeCallback) {
        this.sizeChangeCallback = sizeChangeCallback;
    }

}
