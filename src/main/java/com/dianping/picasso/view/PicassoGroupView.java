/*
 * A FrameLayout that routes drawing through a PicassoCanvasClipper: the clipper is applied to the
 * canvas before each child draws, and it draws a shadow after the view's own content. Touch
 * interception first asks FrameLayout, then falls back to an optional gesture interceptor. That
 * fallback runs only while event bubbling is enabled and a scroll view parent has not switched it
 * off through disableParentIntercept.
 */
package com.dianping.picasso.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.picasso.PicassoCanvasClipper;
import com.dianping.picasso.view.gesturehandler.PicassoGestureInterceptDelegate;
import com.dianping.picasso.view.gesturehandler.PicassoGestureInterceptor;
import com.dianping.picasso.view.nest.PicassoEventBubbleInterface;
import com.dianping.picasso.view.scroller.PicassoScrollViewParentInterface;

public class PicassoGroupView extends FrameLayout
        implements PicassoCanvasClipper.Clippable,
        PicassoGestureInterceptDelegate,
        PicassoEventBubbleInterface, PicassoScrollViewParentInterface {

    private PicassoCanvasClipper picassoCanvasClipper = new PicassoCanvasClipper();
    private PicassoGestureInterceptor gestureInterceptor;

    private boolean enableEventBubble = true;
    /**
     * Set through disableParentIntercept; while true, the gesture interceptor is skipped whatever
     * the bubbling flag says.
     */
    private boolean disableInterceptByScrollView = false;

    public PicassoGroupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;
        // The clipper is applied before every child draw, so each child is drawn on a canvas the
        // clipper has already processed for this view.
        if (picassoCanvasClipper != null) {
            picassoCanvasClipper.clip(canvas, this);
        }
        ret = super.drawChild(canvas, child, drawingTime);
        return ret;
    }

    @NonNull
    @Override
    public PicassoCanvasClipper getClipper() {
        // Recreates the clipper on demand so callers always get a non-null instance, as the
        // @NonNull annotation promises.
        if (picassoCanvasClipper == null) {
            picassoCanvasClipper = new PicassoCanvasClipper();
        }
        return picassoCanvasClipper;
    }

    public PicassoCanvasClipper getPicassoCanvasClipper() {
        if (picassoCanvasClipper == null) {
            picassoCanvasClipper = new PicassoCanvasClipper();
        }
        return picassoCanvasClipper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow is drawn after super.onDraw, so it comes after this view's own content.
        super.onDraw(canvas);
        if (picassoCanvasClipper != null) {
            picassoCanvasClipper.drawShadow(canvas, this);
        }
    }

    public PicassoGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicassoGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void disableParentIntercept(boolean disable) {
        disableInterceptByScrollView = disable;
    }

    @Override
    public boolean isScrollEnabled() {
        // Always reports scrolling as enabled; no field affects this result.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // FrameLayout decides first, and if it intercepts, the gesture interceptor is never
        // consulted. Otherwise the interceptor decides only when all three conditions hold. For
        // example, after disableParentIntercept(true) this returns false whenever FrameLayout
        // declines.
        if (!super.onInterceptTouchEvent(ev)) {
            if (!disableInterceptByScrollView && enableEventBubble && gestureInterceptor != null) {
                return gestureInterceptor.onInterceptTouchEvent(ev);
            }
            return false;
        }
        return true;
    }

    @Override
    public int orientation() {
        // Returns a fixed -1 rather than a value derived from any state.
        return -1;
    }

    @Override
    public void removeGestureInterceptor() {
        // Once this is cleared, onInterceptTouchEvent returns false whenever FrameLayout declines.
        gestureInterceptor = null;
    }

    @Override
    public void setEventBubbleEnable(boolean enable) {
        this.enableEventBubble = enable;
    }

    @Override
    public void setGestureInterceptor(PicassoGestureInterceptor interceptor) {
        this.gestureInterceptor = interceptor;
    }
}
