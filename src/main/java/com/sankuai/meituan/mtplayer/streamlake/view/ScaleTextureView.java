/*
 * Wraps a TextureView in a FrameLayout so video frames can be scaled, cropped, rotated and centred
 * with a transform matrix, while this layout shrinks to the video's content size in any dimension
 * the parent leaves open. Callers set the video size and scaling mode, and each call requests a
 * layout. The inner view's measure pass then rebuilds the matrix and its content width and height,
 * and the outer onMeasure reads those sizes to choose its own dimensions. Surface texture
 * callbacks run from the inner view to this class and then to the listener given through
 * setSurfaceTextureListener.
 */
package com.sankuai.meituan.mtplayer.streamlake.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

public class ScaleTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private RenderTextureView renderView;
    /**
     * Degrees that onMeasure tests to swap content width and height for odd multiples of 90; this
     * is separate from the inner view's own rotation field.
     */
    private int rotation = 0;
    /**
     * Copy of the size passed to setVideoSize; while either value is 0, onMeasure uses plain
     * FrameLayout measurement.
     */
    private int videoWidth;
    private int videoHeight;
    private @ScaleConst.VideoScaleMode
    int scalingMode = ScaleConst.VideoScaleMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
    /**
     * Last surface given to onSurfaceTextureAvailable; it is null until the surface first appears
     * and is not cleared on destroy.
     */
    private SurfaceTexture surfaceTexture;
    private TextureView.SurfaceTextureListener externalListener;


    public ScaleTextureView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Creates the single child that fills this layout and registers this object as its listener.
     * Because the inner view overrides setSurfaceTextureListener, that call only stores the
     * reference, and the inner view remains TextureView's actual listener.
     */
    private void initView(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        renderView = new RenderTextureView(context);
        renderView.setLayoutParams(params);
        renderView.setSurfaceTextureListener(this);
        this.addView(renderView);
        // Enabling the transform and setting the mode each reset the inner transform state and
        // request a layout, so the matrix is rebuilt on the next measure.
        renderView.setTransformEnabled(true);
        videoHeight = 0;
        videoWidth = 0;
        renderView.setScalingMode(scalingMode);
    }

    public void setVideoSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (renderView != null) {
            renderView.setSurfaceTexture(surfaceTexture);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        renderView.setVideoSize(videoWidth, videoHeight);
    }

    public Bitmap getVideoBitmap() {
        return renderView != null ? renderView.getBitmap() : null;
    }

    /**
     * Only fit and crop modes write this ratio, so after a stretch-mode pass it keeps the value
     * from an earlier mode, which starts at 1.0.
     */
    public float getVideoScaleRatio() {
        return renderView != null ? renderView.getScaleRatio() : 1.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth == 0 || videoHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (renderView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // measure children
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The children were measured just above because the inner view's onMeasure is where
        // computeTransform refreshes getContentWidth and getContentHeight, which the branches
        // below read.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // Exact in both directions is used as given. Otherwise each non-exact side is capped by
        // its spec size: an exact width of 1080 with AT_MOST 1920 and content height 608 measures
        // 1080x608.
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            // exact again
            width = widthSpecSize;
            height = heightSpecSize;
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            // exact width ,want height of view layout 90 180 270
            int tempHeight = renderView.getContentHeight();
            // At 90 or 270 degrees the displayed height is the content width, so the two are
            // swapped; each branch below repeats the same test.
            if ((rotation / 90) % 2 != 0) {
                tempHeight = renderView.getContentWidth();
            }
            width = widthSpecSize;
            height = tempHeight <= heightSpecSize ? tempHeight : heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            //exact height ,want width of view layout 0 180
            int tempWidth = renderView.getContentWidth();
            if ((rotation / 90) % 2 != 0) {
                tempWidth = renderView.getContentHeight();
            }
            width = tempWidth <= widthSpecSize ? tempWidth : widthSpecSize;
            height = heightSpecSize;
        } else {
            // both arent exact ,use centerInside
            int tempWidth = renderView.getContentWidth();
            int tempHeight = renderView.getContentHeight();
            if ((rotation / 90) % 2 != 0) {
                tempWidth = renderView.getContentHeight();
                tempHeight = renderView.getContentWidth();
            }
            width = tempWidth <= widthSpecSize ? tempWidth : widthSpecSize;
            height = tempHeight <= heightSpecSize ? tempHeight : heightSpecSize;

        }
        setMeasuredDimension(width, height);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
        if (externalListener != null) {
            externalListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // With no external listener this returns false, which under TextureView's contract leaves
        // releasing the SurfaceTexture to the caller.
        return externalListener != null ? externalListener.onSurfaceTextureDestroyed(surface) : false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // After forwarding, a layout is requested so this container is remeasured against the new
        // surface size.
        if (externalListener != null) {
            externalListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
        // force layout
        ScaleTextureView.this.requestLayout();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (externalListener != null) {
            externalListener.onSurfaceTextureUpdated(surface);
        }
    }

    /**
     * The mode is stored only when the inner view exists, which every constructor ensures through
     * initView. It takes effect on the inner view's next measure.
     */
    public void setVideoScalingMode(@ScaleConst.VideoScaleMode int scalingMode) {
        if (renderView != null) {
            this.scalingMode = scalingMode;
            renderView.setScalingMode(scalingMode);
        }
    }

    public ScaleTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Stored without requesting a layout, so it applies on the next measure pass, and only when
     * both values are positive.
     */
    public void setAspectRatio(int num, int den) {
        renderView.setSampleAspectRatio(num, den);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Bitmap captureVideoFrame() {
        return renderView == null ? null : renderView.getBitmap();
    }

    //Disables alpha channel drawing, optimization.
    public void setDisplayOpaque(boolean display) {
        renderView.setOpaque(display);
    }

    /*
     * for delegate create and update
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        this.externalListener = listener;
    }

//-------------------------------------------------> RenderTextureView <--//

    /**
     * Namely TextureView adapted to aspect ratio for video display.
     */
    class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {
        /**
         * The only transform state in use: applyMeasureSpecs recomputes while transformState
         * equals it, and every assignment sets this same value, so the matrix is rebuilt on each
         * measure pass that has a video size.
         */
        public static final int RENDERING_STATE_UNINITIALIZED = 1;
        private int videoWidth;
        private int videoHeight;
        /**
         * When both values are positive, the video width is multiplied by num/den in integer
         * arithmetic, e.g. 720*4/3 = 960.
         */
        private int sampleAspectNum;
        private int sampleAspectDen;

        private int viewWidth;
        private int viewHeight;
        private int contentWidth;
        private int contentHeight;

        private float scaledWidth;
        private float scaledHeight;

        private float translateX;
        private float translateY;

        boolean transformStale = false;
        private int scalingMode = ScaleConst.VideoScaleMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
        private int rotation = 0;
        private boolean transformEnabled;
        private boolean flipped = false;
        /**
         * Offsets as fractions of half the view size, applied only in fit mode; positive alignX
         * moves the image right and positive alignY moves it up.
         */
        private float alignX = 0.0f;
        private float alignY = 0.0f;
        private Matrix transformMatrix = new Matrix();

        private float scaleRatio = 1.0f;

        private SurfaceTextureListener externalListener;
        private int transformState = RENDERING_STATE_UNINITIALIZED;

        public RenderTextureView(Context context) {
            super(context);
            super.setSurfaceTextureListener(this);
        }

        /**
         * Records the spec sizes as the view size and applies the matrix; with no video size the
         * current transform is left as it is.
         */
        private void applyMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            viewWidth = widthSpecSize;
            viewHeight = heightSpecSize;

            if (transformState == RENDERING_STATE_UNINITIALIZED) {
                computeTransform(widthSpecMode, heightSpecMode);
            }
            //apply transform
            setTransform(transformMatrix);
        }

        /**
         * TextureView stretches the buffer to fill the view, so scaling by widthRatio and
         * heightRatio first restores the video's own aspect, and finalRatio then fits or fills.
         * Example: a 1920x1080 video in a 1080x1920 view at rotation 0 in crop mode gives
         * widthRatio 1.778, heightRatio 0.5625 and finalRatio max(0.5625, 1.778) = 1.778. The
         * matrix scale is then 3.16 by 1.0, the scaled size about 3413x1920 and translate x about
         * -1166.5, so both sides are cropped evenly.
         */
        private void computeTransform(final int widthSpecMode, final int heightSpecMode) {
            int videoWidthActual = this.videoWidth;
            int videoHeightActual = this.videoHeight;
            int viewWidthActual = this.viewWidth;
            int viewHeightActual = this.viewHeight;
            int displayWidth = 0;
            int displayHeight = 0;
            int surfaceWidth = 0;
            int surfaceHeight = 0;

            float widthRatio = 0.0f;
            float heightRatio = 0.0f;
            float finalRatio = 0.0f;
            float diffY = 0.0f;
            float diffX = 0.0f;
            float baseX = 0.0f;
            float baseY = 0.0f;

            Matrix matrix = transformMatrix;

            if (this.sampleAspectNum > 0 && this.sampleAspectDen > 0) {
                videoWidthActual = videoWidthActual * this.sampleAspectNum / this.sampleAspectDen;
            }
            widthRatio = (float) videoWidthActual / (float) viewWidthActual;
            heightRatio = (float) videoHeightActual / (float) viewHeightActual;
            finalRatio = 1.0f;

            // For odd multiples of 90 the video and view axes are swapped, so the ratios below
            // compare against the rotated frame.
            if (rotation / 90 % 2 != 0) {
                displayWidth = videoHeightActual;
                displayHeight = videoWidthActual;
                surfaceWidth = viewHeightActual;
                surfaceHeight = viewWidthActual;
            } else {
                displayWidth = videoWidthActual;
                displayHeight = videoHeightActual;
                surfaceWidth = viewWidthActual;
                surfaceHeight = viewHeightActual;
            }
            //apply the ratio
            float xScale = widthRatio;
            float yScale = heightRatio;

            switch (scalingMode) {
                // Fit mode takes the smaller ratio. With the same example finalRatio is 0.5625,
                // the scaled size is 1080x607.5, and translate y of 656.25 centres it with bars
                // above and below.
                case ScaleConst.VideoScaleMode.VIDEO_SCALING_MODE_SCALE_TO_FIT:
                    finalRatio = Math.min((float) viewWidthActual / (float) displayWidth, (float) viewHeightActual / (float) displayHeight);
                    diffX = alignX;
                    diffY = alignY;
                    this.scaleRatio = finalRatio;
                    break;
                case ScaleConst.VideoScaleMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
                    finalRatio = Math.max((float) viewWidthActual / (float) displayWidth, (float) viewHeightActual / (float) displayHeight);
                    this.scaleRatio = finalRatio;
                    break;
                case ScaleConst.VideoScaleMode.VIDEO_SCALING_MODE_NOSCALE_TO_FIT:
                    // At 0 or 180 degrees, stretch mode uses unit scales with finalRatio 1, so the
                    // buffer fills the view. For odd rotations it scales by the surface aspect, so
                    // the rotated image still spans the view.
                    if ((rotation / 90) % 2 == 0) {
                        xScale = 1.0f;
                        yScale = 1.0f;
                    } else {
                        xScale = (float) surfaceWidth / (float) surfaceHeight;
                        yScale = (float) surfaceHeight / (float) surfaceWidth;
                    }
                    break;
                default:
                    break;
            }
            if ((rotation / 90) % 2 != 0) {
                scaledWidth = viewHeightActual * yScale * finalRatio;
                scaledHeight = viewWidthActual * xScale * finalRatio;
            } else {
                scaledWidth = viewWidthActual * xScale * finalRatio;
                scaledHeight = viewHeightActual * yScale * finalRatio;
            }
            // Order matters: scale about the origin, rotate clockwise about the origin, then
            // translate back into the view. Rotating before scaling would apply the scales to the
            // wrong axes.
            matrix.reset();
            // align surfaceview if needed !
            matrix.postScale(finalRatio * xScale, finalRatio * yScale);
            matrix.postRotate(rotation);// clockwise
            // Centring offsets exist only for 0, -90, -180 and -270; other values use an offset of
            // 0. Where rotation sends an axis negative, the scaled extent is added back on that
            // axis.
            switch (rotation) {
                case -270:
                    baseX = (viewWidthActual + scaledWidth) / 2.0f;
                    baseY = (viewHeightActual - scaledHeight) / 2.0f;
                    break;
                case -180:
                    baseX = (viewWidthActual + scaledWidth) / 2.0f;
                    baseY = (viewHeightActual + scaledHeight) / 2.0f;
                    break;
                case -90:
                    baseX = (viewWidthActual - scaledWidth) / 2.0f;
                    baseY = (viewHeightActual + scaledHeight) / 2.0f;
                    break;
                case 0:
                    baseX = (viewWidthActual - scaledWidth) / 2.0f;
                    baseY = (viewHeightActual - scaledHeight) / 2.0f;
                    break;
                default:
                    baseX = 0;
                    baseY = 0;
                    break;
            }

            translateX = baseX + (diffX * viewWidthActual / 2.0f);
            translateY = baseY - (diffY * viewHeightActual / 2.0f);
            // apply the translation
            matrix.postTranslate(translateX, translateY);
            // Rounded up, so 607.5 becomes 608; the outer onMeasure caps these values against its
            // spec sizes.
            this.contentWidth = (int) Math.ceil(viewWidth * finalRatio * xScale);
            this.contentHeight = (int) Math.ceil(viewHeight * finalRatio * yScale);

        }

        public int getContentHeight() {
            return contentHeight;
        }

        public int getContentWidth() {
            return contentWidth;
        }

        public float getScaleRatio() {
            return scaleRatio;
        }

        public RenderTextureView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RenderTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            super.setSurfaceTextureListener(this);
        }

        public void setVideoSize(int width, int height) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.requestLayout();
        }

        public void setScalingMode(int scalingMode) {
            this.scalingMode = scalingMode;
            this.transformStale = false;
            this.transformState = RENDERING_STATE_UNINITIALIZED;
            this.requestLayout();
        }

        public void setTransformEnabled(boolean enabled) {
            this.transformEnabled = enabled;
            this.transformState = RENDERING_STATE_UNINITIALIZED;
            this.requestLayout();
        }

        public void setSampleAspectRatio(int num, int den) {
            this.sampleAspectNum = num;
            this.sampleAspectDen = den;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The matrix is computed during measure, so the content sizes are current when the
            // parent's measureChildren returns.
            applyMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (externalListener != null) {
                externalListener.onSurfaceTextureAvailable(surface, width, height);
            }
            RenderTextureView.this.requestLayout();// force compute
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (externalListener != null) {
                return externalListener.onSurfaceTextureDestroyed(surface);
            }
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (externalListener != null) {
                externalListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
            // renderView is the outer field holding this same instance, so this resets the
            // transform state before the layout request rebuilds the matrix for the new surface
            // size.
            renderView.setScalingMode(this.scalingMode);
            RenderTextureView.this.requestLayout();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (externalListener != null) {
                externalListener.onSurfaceTextureUpdated(surface);
            }
        }

        @Override
        public void setSurfaceTextureListener(SurfaceTextureListener listener) {
            // Stores the listener instead of passing it to TextureView, which keeps this class as
            // the actual listener so it can request layout when the surface appears or changes
            // size.
            this.externalListener = listener;
        }
    }
}
