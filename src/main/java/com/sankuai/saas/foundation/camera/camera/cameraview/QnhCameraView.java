/*
 * A view that hosts a camera preview surface and delegates camera control to an
 * EmpowerCameraManager built around that previewer. The constructor picks the previewer: the
 * subclass hook first, else SurfacePreviewer below API 23 and CameraPreviewer otherwise. It adds
 * the previewer full size and registers this view as render callback, orientation listener and
 * camera-ready listener. Frames flow from the manager through cameraBufferDataCallback to an
 * optional external callback, and GL context and texture draws pass to an optional render
 * callback. onMeasure keeps the view and previewer at the camera aspect ratio, onLayout gives the
 * manager its desired size, and startPreview/stopPreview open and close the camera.
 */
package com.sankuai.saas.foundation.camera.camera.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sankuai.saas.foundation.camera.camerainterface.camera.AspectRatio;
import com.sankuai.saas.foundation.camera.camerainterface.camera.Constants;
import com.sankuai.saas.foundation.camera.camerainterface.camera.Size;
import com.sankuai.saas.foundation.camera.camerainterface.cameraDevice.EmpowerCameraManager;
import com.sankuai.saas.foundation.camera.camerainterface.cameraDevice.ICameraDevice;
import com.sankuai.saas.foundation.camera.camerainterface.cameraOrientation.ScreenOrientationDetector;
import com.sankuai.saas.foundation.camera.previewer.api.AgorithmRender;
import com.sankuai.saas.foundation.camera.previewer.api.ICameraPreviewer;
import com.sankuai.saas.foundation.camera.previewer.surface.CameraPreviewer;
import com.sankuai.saas.foundation.camera.previewer.surface.IRenderCallback;
import com.sankuai.saas.foundation.camera.previewer.surface.SurfacePreviewer;
import com.sankuai.saas.foundation.camera.utils.StatisticsUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class QnhCameraView extends BaseCameraView implements ScreenOrientationDetector.OnDisplayChangedListener,
        EmpowerCameraManager.OnCameraReadyListener, IRenderCallback {
    public static final int FACING_BACK = Constants.FACING_BACK;
    public static final int FACING_FRONT = Constants.FACING_FRONT;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;
    public static final int FLASH_RED_EYE = 4;
    private final ICameraPreviewer mPreviewer;
    private EmpowerCameraManager mEmpowerCameraManager;
    private final ScreenOrientationDetector mScreenOrientationDetector;
    private IRenderCallback mRenderCallback;
    private EmpowerCameraManager.OnCameraPreviewBufferCallback mCameraDataCallback;
    /**
     * Starts false, so the setAdjustViewBounds(true) call in the constructor counts as a change
     * and requests layout.
     */
    private boolean mIsAdjustViewbounds;
    /**
     * Set by startPreview, cleared by stopPreview, and only read by getPreviewStart.
     */
    private boolean mPreviewStart = false;
    /**
     * Latest display orientation from the detector. onCameraReady passes it to the previewer, and
     * it is 0 until the first callback.
     */
    private int mScreenOrientation;
    private int mDeviceRotateDegree;
    /**
     * Explicit size from setPreviewSize; while null, onLayout uses the previewer's view size
     * instead.
     */
    private Size mDesiredSize;
    /**
     * Only startPreview notifies these listeners, always with state 1.
     */
    private List<CameraStateListener> mListeners;

    public QnhCameraView(Context context) {
        this(context, null);
    }

    public QnhCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QnhCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The hook runs after super() but before any subclass field initializers, so an override
        // can rely only on its arguments.
        if (initPreviewer(context) != null) {
            mPreviewer = initPreviewer(context);
        } else {
            // Below Android M (API 23) a SurfacePreviewer is used, otherwise a CameraPreviewer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mPreviewer = new SurfacePreviewer(context);
            } else {
                mPreviewer = new CameraPreviewer(context);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The previewer must be a View because of this cast; it fills the frame and is centered,
        // so an oversized previewer overflows evenly on both sides.
        addView((View) mPreviewer, params);

        // The manager is created and wired before the setters below, since setFacing,
        // setAspectRatio and setFlash all delegate to it.
        mPreviewer.setRenderCallback(this);
        mScreenOrientationDetector = new ScreenOrientationDetector(context, this);
        mEmpowerCameraManager = new EmpowerCameraManager(context, mPreviewer);
        mEmpowerCameraManager.setCameraListener(this);
        mEmpowerCameraManager.setPreviewCallback(cameraBufferDataCallback);
        mListeners = new ArrayList<>();
        setAdjustViewBounds(true);
        setFacing(FACING_BACK);
        setAspectRatio(AspectRatio.DEFAULT);
        setFlash(FLASH_OFF);
    }

    /**
     * This field initializer runs right after super(), before the constructor body, so it is
     * already set when passed to setPreviewCallback. It relays frames only while an external
     * callback is set, so clearing that callback stops delivery without touching the manager.
     */
    private EmpowerCameraManager.OnCameraPreviewBufferCallback cameraBufferDataCallback = new EmpowerCameraManager.OnCameraPreviewBufferCallback() {
        @Override
        public void onDataAvailable(byte[] data, int width, int height, int stride, int format, int orientation) {
            if (mCameraDataCallback != null) {
                mCameraDataCallback.onDataAvailable(data, width, height, stride, format, orientation);
            }
        }
    };

    public void setAgorithmsRender(AgorithmRender agorithmsRender) {
        if (mPreviewer != null) {
            // A null render is ignored here rather than cleared; only onDestroy clears the
            // product.
            if (agorithmsRender != null) {
                mPreviewer.setProduct(agorithmsRender);
            }
        }
    }

    public ICameraPreviewer initPreviewer(Context context) {
        return null;
    }

    public void setPreviewSize(Size previewSize) {
        mDesiredSize = previewSize;
    }

    /**
     * Detaches the previewer's callbacks and drops the external ones, but does not close the
     * camera; stopPreview does that.
     */
    @Override
    public void onDestroy() {
        if (mPreviewer != null) {
            mPreviewer.setRenderCallback(null);
            mPreviewer.setProduct(null);
        }
        if (mRenderCallback != null) {
            mRenderCallback = null;
        }
        if (mCameraDataCallback != null) {
            mCameraDataCallback = null;
        }
    }

    public void setRenderCallback(IRenderCallback callback) {
        mRenderCallback = callback;
    }

    @Override
    public void setCameraDataCallback(EmpowerCameraManager.OnCameraPreviewBufferCallback callback) {
        mCameraDataCallback = callback;
    }

    public void setRenderEnable(boolean enable) {
        if (mPreviewer != null) {
            mPreviewer.setRenderEnable(enable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass. For example, with no preview size set and a 1080x1440
        // previewer view, the manager is asked for 1080x1440.
        if (mDesiredSize == null) {
            mEmpowerCameraManager.setDesiredSize(new Size(mPreviewer.getViewWidth(), mPreviewer.getViewHeight()));
        } else {
            mEmpowerCameraManager.setDesiredSize(mDesiredSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (mIsAdjustViewbounds) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // When only width is exact, height = width × ratio.toFloat(), capped by an AT_MOST
            // limit. If toFloat() returned 1.333, a width of 1080 would give a height of about
            // 1440.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                AspectRatio ratio = getAspectRatio();
                int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio.toFloat());
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                // Exact height, width not exact
                AspectRatio ratio = getAspectRatio();

                // Mirror case: width = height ÷ ratio.toFloat(), capped by an AT_MOST limit.
                int width = (int) (MeasureSpec.getSize(heightMeasureSpec) / ratio.toFloat());
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            } else {
                // Neither has exact size, or both sizes are fixed
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            // Measure the previewer view
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            AspectRatio ratio = getAspectRatio();
            // Outside landscape the ratio is inverted before the previewer is sized.
            if (!mScreenOrientationDetector.isLandscape()) {
                ratio = ratio.inverse();
            }
            // The previewer always covers the whole view. If the view is shorter than the ratio
            // needs for its width, the previewer takes the full width and a taller height;
            // otherwise it takes the full height and a wider width. Example: a 1080x1920 view with
            // x=3, y=4 gives 1080×4/3 = 1440, and 1920 < 1440 is false, so the previewer becomes
            // 1920×3/4 = 1440 wide by 1920 high. The integer math truncates.
            if (height < (width * ratio.getY()) / ratio.getX()) {
                mPreviewer.getView().measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(width * ratio.getY() / ratio.getX(),
                                MeasureSpec.EXACTLY));
            } else {
                mPreviewer.getView().measure(
                        MeasureSpec.makeMeasureSpec(height * ratio.getX() / ratio.getY(),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a single-pointer lift sets a focus area, passing the touch point and the view size.
        // Returning true consumes every event, which is what lets the ACTION_UP arrive after
        // ACTION_DOWN.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
            mEmpowerCameraManager.setFocusArea(event.getX(), event.getY(), getWidth(), getHeight());
        }
        return true;
    }

    public EmpowerCameraManager getCameraController() {
        return mEmpowerCameraManager;
    }

    @Override
    public ICameraDevice getCameraDevice() {
        return mEmpowerCameraManager;
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (mIsAdjustViewbounds != adjustViewBounds) {
            mIsAdjustViewbounds = adjustViewBounds;
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Orientation tracking runs only while attached, against this view's display, and is
            // skipped in the layout editor.
            mScreenOrientationDetector.enable(getDisplay());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            mScreenOrientationDetector.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void startPreview() {
        mEmpowerCameraManager.open();
        mPreviewStart = true;
        // Listeners hear state 1 right after open() is requested.
        notifyCameraState(1);
        StatisticsUtil.getInstance().sendLogon("View", "startpreview");
    }

    @Override
    public void stopPreview() {
        // Stopping sends no listener notification.
        mEmpowerCameraManager.close();
        mPreviewStart = false;
    }

    private void notifyCameraState(int state) {
        for (CameraStateListener listener : mListeners) {
            listener.CameraStateChange(state);
        }
    }

    @Override
    public void addCameraListener(CameraStateListener cameraListener) {
        mListeners.add(cameraListener);
    }

    public boolean getAdjustViewBounds() {
        return mIsAdjustViewbounds;
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        // An equal ratio returns early and avoids a needless relayout.
        if (mEmpowerCameraManager.getAspectRatio().equals(ratio)) {
            return;
        }
        mEmpowerCameraManager.setAspectRatio(ratio);
        requestLayout();
    }

    public AspectRatio getAspectRatio() {
        return mEmpowerCameraManager.getAspectRatio();
    }

    @Override
    public void setAutoFocus(boolean autoFocus, boolean enableContinuous) {
        mEmpowerCameraManager.setAutoFocus(autoFocus, enableContinuous);
    }

    @Override
    public boolean getPreviewStart() {
        return mPreviewStart;
    }

    @Override
    public void setFacing(int facing) {
        mEmpowerCameraManager.setFacing(facing);
    }

    @Override
    public int getFacing() {
        return mEmpowerCameraManager.getFacing();
    }

    @Override
    public void setFlash(@Flash int flash) {
        mEmpowerCameraManager.setFlash(flash);
    }

    public int getFlash() {
        return mEmpowerCameraManager.getFlash();
    }

    public Size getPreviewSize() {
        return mEmpowerCameraManager.getPreviewSize();
    }

    public ICameraPreviewer getPreviewer() {
        return mPreviewer;
    }

    @Override
    public void setPrivacyToken(String bid) {
        if (mEmpowerCameraManager != null) {
            mEmpowerCameraManager.setBid(bid);
        }
    }

    public Bitmap takePicture() {
        // The image is read from the previewer's current output; the camera manager is not
        // involved.
        return mPreviewer.getBitmap();
    }

    @Override
    public void onDeviceOrientationChanged(int deviceorientation) {
        mDeviceRotateDegree = deviceorientation;
    }

    @Override
    public void onDisplayOrientationChanged(int displayOrientation) {
        mScreenOrientation = displayOrientation;
    }

    @Override
    public void onCameraReady(Object cameraTexture, Size textureSize) {
        mPreviewer.setPreviewSize(textureSize.getWidth(), textureSize.getHeight());
        // Uses the last display orientation seen; if none has arrived yet, mScreenOrientation is
        // still 0.
        mPreviewer.setDisplayOrientation(mScreenOrientation, mScreenOrientationDetector.isLandscape());
    }

    @Override
    public void onEGLContextEnable(EGLContext eglContext) {
        // The previewer calls this because the constructor registered this view as its render
        // callback; the call is forwarded only when an external callback is set.
        if (mRenderCallback != null) {
            //将eglContext暴露出去
            mRenderCallback.onEGLContextEnable(eglContext);
        }
    }

    @Override
    public void onDrawTexture(int textureid, long timestamp) {
        //调用渲染回调
        if (mRenderCallback != null) {
            mRenderCallback.onDrawTexture(textureid, timestamp);
        }
    }

    public void setZoom(int zoom) {

    }

    @Override
    public void removeCameraListener(CameraStateListener cameraListener) {
        // Removes one occurrence; a listener that was never added is ignored.
        if (mListeners.contains(cameraListener)) {
            mListeners.remove(cameraListener);
        }
    }

    /**
     * Receives state codes; startPreview sends 1.
     */
    public interface CameraStateListener {
        void CameraStateChange(int newState);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Facing {
    }

    @interface Flash {
    }
}
