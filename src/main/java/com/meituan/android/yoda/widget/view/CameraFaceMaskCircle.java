/*
 * Draws a circular face-detection mask over a camera preview. Everything outside a circle is
 * filled with a background color, and a faint 330-degree track ring sits around the circle. A
 * gradient progress arc, whose length is sweepAngle, is drawn over that ring. The constructor
 * takes colors from the UI config JSON and from theme attributes. initBounds must run before
 * drawMask, because it builds the clip rectangle and circle path from the preview size. animateTo
 * and animateFromTo run value animators that set the final sweepAngle, and the caller's update
 * listener receives the in-between values.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.util.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸检测圆形遮罩
 */
public class CameraFaceMaskCircle extends CameraFaceMask {
    /**
     * Not read by any method here; the ring offset in drawMask uses STROKE_MARGIN.
     */
    private static final float FRAME_PADDING = 20.0f;
    private static final String TAG = "CameraFaceMaskCircle";
    /**
     * Used in drawMask as a raw pixel value, both for the stroke width and for how far arcBounds
     * extends past the circle on each side.
     */
    private static final float STROKE_MARGIN = 20f;
    private Path circlePath;
    private RectF clipBounds;
    private SweepGradient sweepGradient;
    private ValueAnimator animator;
    /**
     * Built lazily on the first drawMask call and kept afterwards, so it reflects the preview size
     * at that first draw.
     */
    private RectF arcBounds = null;
    /**
     * Current length of the progress arc in degrees, read by drawMask. It only changes when an
     * animation ends or is cancelled, never per frame.
     */
    private float sweepAngle = 0;
    private float targetAngle = 0;
    /**
     * Cleared when animateFromTo finishes; no method here sets it to true.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * Fraction of the preview height between the top edge and the top of the circle.
     */
    private final float topRatio = 0.18f;
    /**
     * Circle radius as a fraction of the preview width, so the diameter is 0.878 of the width.
     */
    private final float radiusRatio = 0.439f;
    private final float innerRatio = 0.247f;
    private final float maxAngle = 120f;
    private int defaultColor = 0xff000000;
    /**
     * Converted from dp here, unlike the pixel value drawMask uses; only getStrokeWidth reports
     * it.
     */
    private float strokeWidth = Utils.dp2px(STROKE_MARGIN);
    private String hintText = "请眨眼";

    /**
     * Default sweep gradient stops, replaced in the constructor by theme or config colors.
     */
    private int[] gradientColors = new int[]{0xffffd000, 0xffffe82e, 0xffffcd00, 0xffffbd00};

    /**
     * Fill color for the area outside the circle, white unless the config's backgroundColor
     * parses.
     */
    private int color = 0xffffffff;
    /**
     * Holds the fill color between saveColor and restoreColor, so a temporary setColor can be
     * undone.
     */
    private int savedColor = 0xffffffff;
    /**
     * One shared Paint is reused for the fill, the track and the progress arc, so each draw step
     * resets style, color and shader before use.
     */
    private Paint paint;


    public CameraFaceMaskCircle(ViewGroup container, CameraSurfacePreview cameraSurfacePreviewView) {
        // The container is held weakly so this mask does not keep the view hierarchy alive.
        containerRef = new WeakReference<>(container);
        surfacePreview = cameraSurfacePreviewView;
        config = UIConfigEntrance.getInstance().getUiConfigJson();
        paint = new Paint();
        paint.setAntiAlias(true);
        JSONObject coustom = UIConfigEntrance.getInstance().getUiConfigJson();
        if (coustom != null && coustom.has("backgroundColor")) {
            try {
                String colorString = coustom.getString("backgroundColor");
                // Config colors may be stored without a leading '#', which Color.parseColor needs,
                // so one is added.
                if (!colorString.startsWith("#")) {
                    colorString = "#" + colorString;
                }
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable backgroundColor falls back to white rather than keeping any
                // partial result.
                color = 0xffffffff;
            }
        }
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        // Reads the four gradient stop colors from the current theme; attributes the theme does
        // not set keep the defaults given here.
        TypedArray typedArray = cameraSurfacePreviewView.getContext().getTheme().obtainStyledAttributes(null,
                R.styleable.CameraSurfacePreview, 0, 0);
        if (typedArray != null) {
            gradientColors = new int[]{typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorStart, 0xffffd000),
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorQuarter, 0xffffe82e),
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorThird, 0xffffcd00),
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorEnd, 0xffffbd00)};
            typedArray.recycle();
        }
        JSONObject custom = UIConfigEntrance.getInstance().getUiConfigJson();
        if (custom != null) {
            // A non-white cursor color replaces all four stops with one solid color, but only when
            // default text colors are turned off.
            if (!UIConfigEntrance.getInstance().useDefaultTextColor()) {
                int color = UIConfigEntrance.getInstance().getCursorColor();
                if (color != Color.WHITE) {
                    gradientColors = new int[]{color, color, color, color};
                }
            }
            // pColor1 alone sets all four stops to that color. If the value is empty or does not
            // parse, color1 stays 0, which is fully transparent.
            if (custom.has("pColor1")) {
                String pColor1 = "";
                int color1 = 0;
                try {
                    pColor1 = custom.getString("pColor1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(pColor1)) {
                    try {
                        if (!pColor1.startsWith("#")) {
                            pColor1 = "#" + pColor1;
                        }
                        color1 = Color.parseColor(pColor1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                gradientColors = new int[]{color1, color1, color1, color1};
            }
            // When all four pColor keys exist, each stop is set on its own. This overrides the
            // single-color result above, and any stop that fails to parse becomes 0.
            if (custom.has("pColor1") &&
                    custom.has("pColor2") &&
                    custom.has("pColor3") &&
                    custom.has("pColor4")) {
                int color1 = 0;
                int color2 = 0;
                int color3 = 0;
                int color4 = 0;
                try {
                    String pColor1 = custom.getString("pColor1");
                    String pColor2 = custom.getString("pColor2");
                    String pColor3 = custom.getString("pColor3");
                    String pColor4 = custom.getString("pColor4");
                    if (!TextUtils.isEmpty(pColor1)) {
                        try {
                            if (!pColor1.startsWith("#")) {
                                pColor1 = "#" + pColor1;
                            }
                            color1 = Color.parseColor(pColor1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(pColor2)) {
                        try {
                            if (!pColor2.startsWith("#")) {
                                pColor2 = "#" + pColor2;
                            }
                            color2 = Color.parseColor(pColor2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(pColor3)) {
                        try {
                            if (!pColor3.startsWith("#")) {
                                pColor3 = "#" + pColor3;
                            }
                            color3 = Color.parseColor(pColor3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(pColor4)) {
                        try {
                            if (!pColor4.startsWith("#")) {
                                pColor4 = "#" + pColor4;
                            }
                            color4 = Color.parseColor(pColor4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gradientColors = new int[]{color1, color2, color3, color4};
            }
        } else {
            // With no config JSON at all, the cursor-color rule is the only override of the theme
            // colors.
            if (!UIConfigEntrance.getInstance().useDefaultTextColor()) {
                int color = UIConfigEntrance.getInstance().getCursorColor();
                if (color != Color.WHITE) {
                    gradientColors = new int[]{color, color, color, color};
                }
            }
        }
    }

    /**
     * Removing the update listeners stops the caller's per-frame callback from firing again on
     * this animator.
     */
    private void cancelAnimator() {
        animator.cancel();
        animator.removeAllUpdateListeners();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void drawMask(Canvas canvas) {
        // The outer save and restore undo both clips; the inner one undoes only the rotation.
        canvas.save();
        canvas.clipRect(clipBounds);
        // DIFFERENCE removes the circle from the clip, so the fill below covers everything except
        // the circle and the preview shows through it.
        canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, surfacePreview.getWidth(), surfacePreview.getHeight(), paint);
        if (sweepGradient == null) {
            // The gradient is centered on the circle center, so its color changes with the angle
            // around the ring.
            sweepGradient = new SweepGradient(surfacePreview.getWidth() / 2.0f, radiusRatio * surfacePreview.getWidth() + surfacePreview.getHeight() * topRatio, gradientColors, null);
        }
        if (arcBounds == null) {
            // Example: for a 1000x2000 preview, left=500-439=61, top=360, right=939, bottom=1238.
            // Expanded by 20, that gives (41, 340, 959, 1258).
            final float left = surfacePreview.getWidth() / 2.0f - radiusRatio * surfacePreview.getWidth();
            final float top = surfacePreview.getHeight() * topRatio;
            final float right = left + radiusRatio * surfacePreview.getWidth() * 2;
            final float bottom = top + radiusRatio * surfacePreview.getWidth() * 2;
            arcBounds = new RectF(left - STROKE_MARGIN, top - STROKE_MARGIN, right + STROKE_MARGIN, bottom + STROKE_MARGIN);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_MARGIN);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(null);
        canvas.save();
        // Rotating 90 degrees about the circle center moves angle 0 from three o'clock to six
        // o'clock, so both arcs start at the bottom and run clockwise.
        canvas.rotate(90, surfacePreview.getWidth() / 2.0f, surfacePreview.getHeight() * topRatio + surfacePreview.getWidth() * radiusRatio);
        paint.setColor(0x55000000);
        paint.setShader(null);
        // The translucent track always spans 330 degrees, which leaves a 30-degree gap, and marks
        // the full range the progress arc can fill.
        canvas.drawArc(arcBounds, 0, 330, false, paint);
        paint.setColor(Color.BLACK);
        paint.setShader(sweepGradient);
        canvas.drawArc(arcBounds, 0, sweepAngle, false, paint);
        canvas.restore();
        canvas.restore();
        // Without this reset, the gradient shader would stay on the shared paint and tint the next
        // frame's background fill.
        paint.setShader(null);
    }

    @Override
    public void animateTo(float angle, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        // A request made while an animation runs is dropped, not queued, so the arc finishes its
        // current move first.
        if (animator != null && animator.isRunning()) {
            return;
        }
        targetAngle = angle;
        // Starts from the current sweepAngle, so a series of calls moves the arc forward step by
        // step, each step taking 200 ms.
        animator = ValueAnimator.ofFloat(sweepAngle, angle);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel snap sweepAngle to the target, so the next animateTo starts
                // from there even if this one was interrupted.
                sweepAngle = angle;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                sweepAngle = angle;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(animatorUpdateListener);
        animator.start();
    }

    @Override
    public void animateFromTo(float start, float end, long duration, Animator.AnimatorListener animatorListener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        if (animator != null && animator.isRunning()) {
            // Cancelling here fires the earlier animator's cancel listener, so an interrupted
            // animateTo still sets sweepAngle to its target.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // With a repeat count of 0 the animator plays once, so the reverse repeat mode has no
        // visible effect.
        animator.setRepeatCount(0);
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(animatorListener);
        animator.start();
        // This listener is added after start(), but it still receives this run's end event.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cancelAnimator();
                // When the run finishes, sweepAngle is set to the full 330-degree track and the
                // view is redrawn.
                sweepAngle = 330;
                surfacePreview.invalidate();
                animating.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void initBounds(SurfaceHolder holder) {
        // Must run before drawMask, which clips with these objects. They are sized from the
        // preview's current width and height.
        clipBounds = new RectF(0, 0, surfacePreview.getWidth(), surfacePreview.getHeight());
        circlePath = new Path();
        // The circle center is (width/2, height*0.18 + width*0.439) with radius width*0.439. For
        // 1000x2000 that is (500, 799) with radius 439.
        circlePath.addCircle(surfacePreview.getWidth() / 2.0f, surfacePreview.getHeight() * topRatio + surfacePreview.getWidth() * radiusRatio,
                surfacePreview.getWidth() * radiusRatio, Path.Direction.CW);
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
        // Passes the listener to attachClickListener, defined outside this class.
        attachClickListener(onClickListener);
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public int getDefaultColor() {
        return this.defaultColor;
    }

    @Override
    public float getMaxAngle() {
        return this.maxAngle;
    }

    @Override
    public float getHeightRatio() {
        return 0.494f;
    }

    @Override
    public float getTopRatio() {
        return topRatio;
    }

    @Override
    public float getBottomRatio() {
        return 0.878f;
    }

    @Override
    public void restoreColor() {
        this.color = savedColor;
    }

    @Override
    public void saveColor() {
        // Copies the current fill color so restoreColor can bring it back after later setColor
        // calls.
        this.savedColor = color;
    }

    @Override
    public void setColor(int color) {
        // Takes effect on the next drawMask, which reads color for the background fill.
        this.color = color;
    }
}
