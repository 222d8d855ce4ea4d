/*
 * Shows a live blurred copy of whatever a TextureView draws beneath this SurfaceView. Each frame
 * in drawBlur finds the TextureView inside the target view and copies its pixels. It then crops
 * out the region under this view, shrinks it by downsampleFactor, blurs it with RenderScript and
 * draws it scaled back up, with overlayColor on top. Frames run on one background executor.
 * frameTime sets the fixed delay between repeated frames, and start, setFrameTime and
 * surfaceCreated run or schedule them, while pause, destroy and surfaceDestroyed cancel the
 * repeat. The UI thread writes the target fields and surfaceReady, and the executor reads them.
 * The first frame attempt that gets past the surface check emits onBlurReady to JS. destroy has to
 * be called to stop the executor and release RenderScript.
 */
package com.meituan.android.mrn.component.realtimeblurview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RealTimeBlurView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String LOG_TAG = "RealTimeBlurView";
    /**
     * Colour drawn over the blurred image on every frame; its alpha sets how strongly it tints the
     * blur.
     */
    private int overlayColor;
    private int downsampleFactor; // Bitmap缩放因子
    /**
     * Delay in milliseconds between repeated frames; zero or less means no repeating schedule,
     * only single frames from start or surfaceCreated.
     */
    private int frameTime;

    /**
     * Holds a canvas only between lockCanvas and unlockCanvasAndPost inside one drawBlur call.
     */
    private Canvas canvas;
    /**
     * Per-frame pixels, recycled and cleared in drawBlur's finally block.
     */
    private Bitmap bitmap;
    private View blurredView;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private TextureView blurredTextureView;
    private final ReactContext reactContext;

    /**
     * Null whenever no repeating frame task is scheduled; cancelScheduledFuture keeps this true
     * after cancelling.
     */
    ScheduledFuture<?> scheduledFuture;
    /**
     * One thread, so frames never run at the same time and can share the canvas and bitmap fields.
     */
    ScheduledExecutorService executor = Jarvis.newSingleThreadScheduledExecutor("BlurViewThread");

    /**
     * Written by the surface callbacks on the UI thread and read by drawBlur on the executor
     * thread.
     */
    AtomicBoolean surfaceReady = new AtomicBoolean(false);
    /**
     * Ensures onBlurReady is dispatched at most once per view instance.
     */
    boolean blurReadySent = false;

    private final SurfaceHolder surfaceHolder;

    public RealTimeBlurView(ThemedReactContext context) {
        this(context, null);
    }

    public RealTimeBlurView(ThemedReactContext context, AttributeSet attrs) {
        super(context, attrs);
        this.reactContext = context;

        // Runs in the constructor so blurScript exists before the blurRadius prop is applied.
        initRenderScript(context);
        setBackgroundColor(Color.TRANSPARENT);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // A translucent surface format lets transparent pixels, and the alpha of overlayColor,
        // show the content behind.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FLog.i(LOG_TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @SuppressLint("NewApi")
    private void initRenderScript(Context context) {
        if (renderScript != null) {
            return;
        }

        renderScript = RenderScript.create(context);
        // The blur intrinsic works on 4-channel 8-bit pixels, matching the ARGB_8888 bitmaps that
        // TextureView.getBitmap returns.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Searches from the root view, so the target may be anywhere in the window; NO_ID, the
     * manager's default of -1, leaves the target unchanged.
     */
    public void setBlurredViewId(int viewId) {
        if (viewId != View.NO_ID) {
            View rootView = getRootView();
            if (rootView != null) {
                this.blurredView = rootView.findViewById(viewId);
                if (this.blurredView == null) {
                    // 找不到指定View时退回到content视图
                    this.blurredView = rootView.findViewById(android.R.id.content);
                }
            }
            // May stay null when the target has no TextureView yet; drawBlur keeps searching on
            // later frames.
            this.blurredTextureView = findTextureView(this.blurredView);
            if (this.blurredTextureView != null && getVisibility() == INVISIBLE) {
                // Undoes the hiding done in surfaceCreated while no TextureView was known.
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Depth-first search in child order that returns the first TextureView found, counting the
     * given view itself.
     */
    private TextureView findTextureView(View blurredView) {
        if (blurredView == null) {
            return null;
        } else if (blurredView instanceof TextureView) {
            return (TextureView) blurredView;
        } else if (blurredView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) blurredView;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                TextureView view = findTextureView(viewGroup.getChildAt(index));
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    public void setBlurRadius(int blurRadius) {
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25 and throws for others.
        blurScript.setRadius(blurRadius);
    }

    public void setDownsampleFactor(int downsampleFactor) {
        // Zero is rejected because drawBlur divides the view size by this factor.
        if (downsampleFactor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        if (this.downsampleFactor != downsampleFactor) {
            // New values take effect on the next frame; nothing is redrawn here.
            this.downsampleFactor = downsampleFactor;
        }
    }

    public void setOverlayColor(int overlayColor) {
        if (this.overlayColor != overlayColor) {
            this.overlayColor = overlayColor;
        }
    }

    public void setFrameTime(int frameTime) {
        if (this.frameTime != frameTime) {
            this.frameTime = frameTime;
            // Any existing repeat is cancelled first, so changing frameTime never leaves two
            // repeating tasks.
            cancelScheduledFuture(false);
            if (this.frameTime > 0) {
                // With a fixed delay, timing is measured from the end of one frame to the start of
                // the next, so slow frames lower the rate instead of piling up.
                this.scheduledFuture = executor.scheduleWithFixedDelay(blurRunnable, this.frameTime,
                        this.frameTime, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Restarts the repeat like setFrameTime does, and also queues one frame at once so the blur
     * refreshes without waiting a full frameTime.
     */
    public void start() {
        cancelScheduledFuture(false);
        if (this.frameTime > 0) {
            this.scheduledFuture = executor.scheduleWithFixedDelay(blurRunnable, this.frameTime,
                    this.frameTime, TimeUnit.MILLISECONDS);
        }
        executor.execute(blurRunnable);
    }

    public void pause() {
        cancelScheduledFuture(false);
    }

    /**
     * The flag is passed as mayInterruptIfRunning; with false, a frame already running finishes.
     */
    private void cancelScheduledFuture(boolean error) {
        if (this.scheduledFuture != null) {
            this.scheduledFuture.cancel(error);
            this.scheduledFuture = null;
        }
    }

    public void destroy() {
        FLog.i(LOG_TAG, "destroy");
        // The callback is removed first so surface events stop scheduling frames on an executor
        // that is shutting down.
        surfaceHolder.removeCallback(this);
        cancelScheduledFuture(false);
        // shutdown lets a queued or running frame finish; clearing renderScript afterwards makes
        // later drawBlur calls return at their first check.
        executor.shutdown();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * Catches every exception, because a periodic task that throws is never run again by a
     * ScheduledExecutorService.
     */
    private final Runnable blurRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                drawBlur();
            } catch (Exception e) {
                FLog.e(LOG_TAG, "drawBlur fail", e);
            }
        }
    };

    private void drawBlur() {
        if (renderScript == null || blurredView == null) {
            return;
        }

        int rtbvWidth = getWidth();
        int rtbvHeight = getHeight();

        // Width and height are 0 before the first layout, so no frame can be built yet.
        if (rtbvWidth <= 0 || rtbvHeight <= 0) {
            return;
        }

        // The TextureView can appear after viewRef is set, so each frame retries the search until
        // it succeeds.
        if (this.blurredTextureView == null) {
            this.blurredTextureView = findTextureView(this.blurredView);
            if (this.blurredTextureView == null) {
                return;
            }

            // drawBlur runs on the executor thread, so the visibility change is posted to the UI
            // thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getVisibility() == INVISIBLE) {
                        // 找到TextureView后恢复显示
                        setVisibility(VISIBLE);
                    }
                }
            });
        }

        // A skipped frame is retried by the repeating schedule when frameTime is positive.
        if (!surfaceReady.get()) {
            FLog.e(LOG_TAG, "surface not created");
            return;
        }
        try {
            FLog.e(LOG_TAG, "lockCanvas");
            // lockCanvas returns null when the surface is not available, so drawing stops.
            this.canvas = surfaceHolder.lockCanvas();
            if (this.canvas == null) {
                return;
            }
            // The +1 keeps the size above zero and rounds up; for example 1080 / 8 + 1 = 136.
            int scaledWidth = rtbvWidth / downsampleFactor + 1;
            int scaledHeight = rtbvHeight / downsampleFactor + 1;

            // 获取当前View相对于目标View的(0,0)坐标
            Rect toRect = new Rect();
            if (blurredView instanceof ViewGroup) {
                try {
                    ViewGroup blurredViewGroup = (ViewGroup) blurredView;
                    // 左上角为(0,0)
                    blurredViewGroup.offsetDescendantRectToMyCoords(RealTimeBlurView.this, toRect);
                    // When the TextureView is nested inside the target, its own offset is
                    // subtracted so toRect points into the TextureView's bitmap; for example, this
                    // view at y 300 and the texture at y 100 give y 200.
                    if (blurredTextureView != blurredView) {
                        Rect textureRect = new Rect();
                        blurredViewGroup.offsetDescendantRectToMyCoords(blurredTextureView,
                                textureRect);
                        toRect.offset(-textureRect.left, -textureRect.top);
                    }
                } catch (IllegalArgumentException ignore) {
                    // RealTimeBlurView不是blurredView的后代
                    FLog.e(LOG_TAG, ignore.getMessage());
                }
            }

            // Copies the TextureView's current frame at its own size into a new bitmap.
            bitmap = blurredTextureView.getBitmap();
            if (bitmap == null) {
                FLog.e(LOG_TAG, "getBitmap from TextureView fail");
                return;
            }

            Matrix matrix = new Matrix();
            // Shrinks by the same ratio as the scaled size; for example 136 / 1080 ≈ 0.126
            // horizontally.
            matrix.setScale(scaledWidth / (float) rtbvWidth, scaledHeight / (float) rtbvHeight);

            // Negative offsets, where this view starts above or left of the texture, are clamped
            // to 0. The crop is limited to both this view's size and the bitmap's remaining
            // pixels; for example, a 1920-high bitmap with cropTop 1800 and view height 300 gives
            // cropHeight 120.
            int cropLeft = Math.max(0, toRect.left);
            int cropTop = Math.max(0, toRect.top);
            int cropWidth = Math.min(rtbvWidth, bitmap.getWidth() - cropLeft);
            int cropHeight = Math.min(rtbvHeight, bitmap.getHeight() - cropTop);
            // No overlap between this view and the texture leaves nothing to blur.
            if (cropWidth <= 0 || cropHeight <= 0) {
                return;
            }
            // Crops and downsamples in one step, so the blur only processes about 1/factor² of the
            // pixels.
            bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight,
                    matrix, false);

            Allocation blurInput = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output allocation has the same type as the input, so the blurred result copies
            // straight back into the same bitmap.
            Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());

            // If the blur fails, the downsampled but unblurred bitmap is still drawn below.
            try {
                blurInput.copyFrom(bitmap);
                blurScript.setInput(blurInput);
                blurScript.forEach(blurOutput);
                blurOutput.copyTo(bitmap);
            } catch (Exception ignore) {
                FLog.e(LOG_TAG, "ScriptIntrinsicBlur fail: " + ignore.getMessage());
            } finally {
                // The allocations are created and destroyed on every frame.
                blurInput.destroy();
                blurOutput.destroy();
            }

            // Scales by the inverse of the downsample ratio, for example 1080 / 136 ≈ 7.94, so the
            // small bitmap fills the whole surface.
            canvas.scale((float) rtbvWidth / (float) scaledWidth,
                    (float) rtbvHeight / (float) scaledHeight);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // drawColor blends with source-over by default, so the overlay tints the blur instead
            // of replacing it.
            canvas.drawColor(overlayColor);

        } catch (Exception e) {
            FLog.e(LOG_TAG, e.getMessage());
        } finally {
            FLog.e(LOG_TAG, "unlockCanvasAndPost");
            if (canvas != null) {
                // Runs in finally so the surface is unlocked even when a step above returns early
                // or throws.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            canvas = null;

            // Sent after the first attempt that passed the surface check, including attempts that
            // returned early after locking the canvas.
            if (!blurReadySent) {
                WritableMap eventData = Arguments.createMap();
                eventData.putBoolean("ready", true);

                sendEvent(RealTimeBlurViewEventType.BLUR_READY, eventData);
                blurReadySent = true;
            }

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * Dispatches through the UIManager event dispatcher, using getId as the React view tag; any
     * failure is only logged.
     */
    public void sendEvent(RealTimeBlurViewEventType type, WritableMap eventData) {
        try {
            UIManagerModule uiManagerModule =
                    reactContext.getNativeModule(UIManagerModule.class);
            uiManagerModule.getEventDispatcher().dispatchEvent(
                    RealTimeBlurViewEvent.create(getId(), type, eventData));
        } catch (Exception e) {
            FLog.e(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady.set(true);

        // Hiding a SurfaceView releases its surface, so surfaceReady turns false again until the
        // view is shown once a TextureView is found.
        if (this.blurredTextureView == null) {
            // 尚未找到TextureView时先隐藏
            setVisibility(INVISIBLE);
        }

        FLog.i(LOG_TAG, "surfaceCreated");
        // Schedules only when no repeat exists; surfaceDestroyed keeps the repeat while no
        // TextureView is known, and this check stops it from being doubled.
        if (this.scheduledFuture == null && this.frameTime > 0) {
            this.scheduledFuture = executor.scheduleWithFixedDelay(blurRunnable, this.frameTime,
                    this.frameTime, TimeUnit.MILLISECONDS);
        }
        // Draws one frame at once instead of waiting a full frameTime.
        executor.execute(blurRunnable);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Size changes need no handling here because drawBlur reads getWidth and getHeight on
        // every frame.
        FLog.i(LOG_TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady.set(false);

        // Kept while hidden waiting for a TextureView, so the lookup keeps running.
        if (this.blurredTextureView != null) {
            // Once a TextureView is known, frames stop until surfaceCreated schedules them again.
            cancelScheduledFuture(false);
        }
        FLog.i(LOG_TAG, "surfaceDestroyed");
    }
}
