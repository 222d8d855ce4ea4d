/*
 * Hosts a DPVideoCodecRecordView as a child that fills the frame, creating it on the first
 * initCamera or startPreview, and forwards lifecycle, flash, front/back, aspect-ratio and capture
 * calls to it. Settings made before the child exists are kept in fields and replayed by
 * initCamera. An aspect change needs a non-zero width, so it is deferred through mNeedResetAspect
 * until onLayout retries it. Touches on the child go through a GestureDetector and a
 * ScaleGestureDetector: a tap focuses, a long press focuses with a lock animation, a vertical drag
 * sets exposure and a pinch sets zoom. CameraStatusManager is told about every resume and pause so
 * isCameraRunning can report the state.
 */
package com.sankuai.saas.foundation.media.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.video.manager.CameraManager;
import com.dianping.video.manager.ICameraController;
import com.dianping.video.view.DPVideoCodecRecordView;
import com.sankuai.saas.foundation.media.camera.utils.CameraViewTools;

@SuppressLint("ViewConstructor")
public class CameraView extends FrameLayout implements View.OnTouchListener {

    private static final String TAG = CameraView.class.getSimpleName();
    private DPVideoCodecRecordView mRealCameraView;
    /**
     * These three settings are stored even when the inner view is null; initCamera applies them
     * once it exists.
     */
    private FlashMode mFlashMode = FlashMode.AUTO;
    private AspectType mAspectType = AspectType.Vertical_9_16;
    private boolean mUseFront = false;
    /**
     * Set when updateAspectType ran before the view was ready; onLayout clears it only after a
     * retry succeeds.
     */
    private boolean mNeedResetAspect;
    /**
     * Coalesces repeated requestLayout calls into a single posted pass until that pass runs.
     */
    private boolean mRequestedLayout = false;
    // 用于判断相机是否有打开
    private final CameraStatusManager mCameraStatusManager = new CameraStatusManager();

    //对焦图片管理器
    private final FocusViewManager mCameraFocusViewManager = new FocusViewManager(this);

    /**
     * Created on the first touch of the inner view; the one instance serves both detectors.
     */
    private MyOnGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector; // 处理双指缩放手势的类
    private float mSurfaceDiagonal; // 画面对角线距离（用于计算缩放值）

    private OnCameraPreviewListener mOnCameraPreviewListener;


    public CameraView(@NonNull final Context context) {
        super(context);
    }

    /**
     * Besides the normal request, it posts one explicit measure with EXACTLY specs at the current
     * width and height, then a layout at the current bounds, so this view and its child get a pass
     * on the next loop.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (!mRequestedLayout) {
            mRequestedLayout = true;
            post(() -> {
                int mW = View.MeasureSpec.makeMeasureSpec(this.getWidth(), View.MeasureSpec.EXACTLY);
                int mH = View.MeasureSpec.makeMeasureSpec(this.getHeight(), View.MeasureSpec.EXACTLY);
                int left = this.getLeft();
                int top = this.getTop();
                int right = this.getRight();
                int bottom = this.getBottom();
                Log.d(TAG, String.format(this.hashCode() + " requestLayout mW=%s,mH=%s,left=%s,top=%s,right=%s,bottom=%s", mW, mH, left, top, right, bottom));
                this.measure(mW, mH);
                this.layout(left, top, right, bottom);
                mRequestedLayout = false;
            });
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, String.format(this.hashCode() + " onLayout(%s,%s,%s,%s,%s)", changed, l, t, r, b));
        // Retries a deferred aspect change now that the width may be positive; the flag stays set
        // if the retry still fails.
        if (mNeedResetAspect && updateAspectType(mAspectType)) {
            Log.d(TAG, String.format(this.hashCode() + " onLayout ... done updateAspectType!"));
            mNeedResetAspect = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Only touches on the inner camera view are handled; the listener and detectors are built
        // lazily on first use.
        if (view == mRealCameraView) {
            if (mGestureListener == null) {
                mGestureListener = new MyOnGestureListener();
            }
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(getContext(), mGestureListener);
            }
            if (mScaleGestureDetector == null) {
                mScaleGestureDetector = new ScaleGestureDetector(getContext(), mGestureListener);
            }

            // Because of the short-circuit, the scale detector sees an event only when the gesture
            // detector returns false for it.
            boolean detectResult = mGestureDetector.onTouchEvent(event) || mScaleGestureDetector.onTouchEvent(event);

            if (MotionEvent.ACTION_UP == event.getAction()) {
                mCameraFocusViewManager.reStartCountdown();
            }
            return detectResult;
        } else {
            return false;
        }
    }

    // 生命周期事件
    public void onResume() {
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, this.hashCode() + " onResume");
        mCameraStatusManager.onResume();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.onPause();
        mRealCameraView.onResume();
    }

    // 生命周期事件
    public void onPause() {
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, this.hashCode() + " onPause");
        mCameraStatusManager.onPause();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.onPause();
    }

    // 开启预览
    public void startPreview(String token) {
        if (mRealCameraView == null) {
            initCamera(token);
        } else {
            onResume();
        }
    }

    // 关闭摄像头
    public void stopPreview() {
        this.onPause();
    }

    /**
     * Returns false without changes when the inner view already exists. Otherwise it builds the
     * view, installs the state callback, adds the view as a full-size child, hooks touches and
     * replays the stored aspect, facing and flash before resuming.
     */
    public boolean initCamera(String token) {
        Log.d(TAG, String.format(this.hashCode() + " initCamera(tokenId=%s)", token));
        if (mRealCameraView != null) {
            Log.e(TAG, "initCamera failed,because cameraView is inited");
            return false;
        }

        mRealCameraView = new DPVideoCodecRecordView(getContext(), token);
        mRealCameraView.setCamera2Mode(0);
        mRealCameraView.openCamera(1, token);
        mRealCameraView.setResetAutoFocusWithMovementDetection(true);
        mRealCameraView.setCameraCallBack(new ICameraController.OnCameraCallBack() {
            @Override
            public void onInitState(final int state, final int errorCode) {
                if (mOnCameraPreviewListener != null) {
                    // State 200 is reported to the listener as 0; any other state is reported as
                    // 3000.
                    mOnCameraPreviewListener.onCameraPreviewStateChanged(state == 200 ? 0 : 3000);
                }
            }

            @Override
            public void onFakeFlashState(final boolean isFake)  {

            }

        });
        // Both branches fill the parent; fold devices center only horizontally, others center on
        // both axes.
        if (CameraViewTools.isFoldDevice(getContext())) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(mRealCameraView, layoutParams);
        } else {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(mRealCameraView, layoutParams);
        }
        mRealCameraView.setOnTouchListener(this);

        // Called right after addView the width is usually still 0, so this normally just sets
        // mNeedResetAspect and onLayout applies it later.
        updateAspectType(mAspectType == null ? AspectType.Vertical_9_16 : mAspectType);
        toggleFrontCamera(mUseFront);
        setFlashMode(mFlashMode);
        onResume();
        return true;
    }

    public void setOnCameraPreviewListener(final OnCameraPreviewListener l) {
        mOnCameraPreviewListener = l;
    }

    public void toggleFrontCamera(final boolean front) {
        mUseFront = front;
        if (mRealCameraView == null) {
            return;
        }
        // == binds tighter than ^, so this switches only when the requested facing differs from
        // the current one: front=true with a back camera gives true ^ false, so it switches;
        // front=true with a front camera gives true ^ true, so it does nothing.
        if (front ^ mRealCameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            switchCamera();
        }
    }

    public void setFlashMode(final FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, this.hashCode() + " mFlashMode change = " + mFlashMode);
        // ON maps to 1, AUTO to 2, and OFF or any other value to 0.
        switch (mFlashMode) {
            case ON:
                mRealCameraView.setFlashMode(1);
                break;
            case AUTO:
                mRealCameraView.setFlashMode(2);
                break;
            case OFF:
            default:
                mRealCameraView.setFlashMode(0);
        }
    }

    public boolean updateAspectType(final AspectType aspectType) {
        // The type is stored before the readiness check so that the deferred retry in onLayout
        // uses the latest value.
        mAspectType = aspectType;
        if (mRealCameraView == null || this.getWidth() <= 0) {
            Log.d(TAG, String.format("updateAspectType but view is not ready"));
            mNeedResetAspect = true;
            return false;
        }
        // Filter index, surface size and crop are reapplied in turn, then exposure goes back to
        // the 0.5 midpoint and the focus marker is cleared; the lines after this only gather sizes
        // for the log.
        reInitCameraViewAspect();
        reInitSurfaceSize();
        reInitPictureOutSize();
        mRealCameraView.setExposureCompensation(0.5f);
        mCameraFocusViewManager.clearFocusView();

        int sW = mRealCameraView.getSurfaceWidth();
        int sH = mRealCameraView.getSurfaceHeight();
        int cW = mRealCameraView.getWidth();
        int cH = mRealCameraView.getHeight();
        int vW = this.getWidth();
        int vH = this.getHeight();
        int pW = ((ViewGroup) this.getParent()).getWidth();
        int pH = ((ViewGroup) this.getParent()).getHeight();
        Log.d(TAG, String.format(this.hashCode() + " updateAspectType:surface(%s,%s) Camera(%s,%s) CameraView(%s,%s) CameraViewContainer(%s,%s)", sW, sH, cW, cH, vW, vH, pW, pH));
        return true;
    }


    /**
     * Before initCamera the call returns at once and the listener is never invoked.
     */
    public void takePicture(final String dest, final CameraManager.CapturePictureLister listen) {
        if (mRealCameraView == null) {
            return;
        }
        CameraManager.TakePhotoAction action = new CameraManager.TakePhotoAction();
        action.filePath = dest;
        action.mode = 0;
        action.restartPreview = true;
        mRealCameraView.takePicture(action, listen);
    }

    /**
     * Both preview size getters return -1 until the inner view exists.
     */
    public int getPreviewWindowWidth() {
        return mRealCameraView == null ? -1 : mRealCameraView.getSurfaceWidth();
    }

    public int getPreviewWindowHeight() {
        return mRealCameraView == null ? -1 : mRealCameraView.getSurfaceHeight();
    }

    public boolean isCameraRunning() {
        return mCameraStatusManager != null && mCameraStatusManager.isCameraRunning();
    }

    /**
     * Callers must ensure the inner view exists; toggleFrontCamera returns early when it does not.
     */
    private void switchCamera() {
        Log.d(TAG, "switchCamera");
        mRealCameraView.restartCamera();
        mRealCameraView.setExposureCompensation(0.5f);
        mCameraFocusViewManager.clearFocusView();
        onResume();
    }

    private void reInitCameraViewAspect() {
        // Square selects filter index 1, 3:4 selects 3, and 9:16 or anything else selects 0.
        if (AspectType.Square == mAspectType) {
            mRealCameraView.setFilterIndex(1);
        } else if (AspectType.Vertical_3_4 == mAspectType) {
            mRealCameraView.setFilterIndex(3);
        } else {
            mRealCameraView.setFilterIndex(0);
        }
    }

    private void reInitSurfaceSize() {
        Size aspectSize = CameraViewTools.calculateAspectSize(this, mAspectType);
        mRealCameraView.setSurfaceSize(aspectSize.getWidth(), aspectSize.getHeight());
        // The diagonal normalizes pinch distance in onScale; for a 1080x1920 surface it is
        // sqrt(1166400 + 3686400) ≈ 2202.9.
        mSurfaceDiagonal = (float) Math.sqrt(aspectSize.getWidth() * aspectSize.getWidth() + aspectSize.getHeight() * aspectSize.getHeight());
    }

    private void reInitPictureOutSize() {
        int w = this.getWidth();
        // Heights come from the view width: for w=1080, h_4_3=1440 and h_9_16=1920, giving crops
        // of 1080x1440 (3:4), 1080x1080 (square) or 1080x1920; the last two arguments are always w
        // by h_9_16.
        int h_4_3 = (int) (1f * w * 4 / 3);
        int h_9_16 = (int) (1f * w * 16 / 9);

        if (mAspectType == AspectType.Vertical_3_4) {
            mRealCameraView.setCropRectAndSize(0, 0, w, h_4_3, w, h_9_16);
        } else if (mAspectType == AspectType.Square) {
            mRealCameraView.setCropRectAndSize(0, 0, w, w, w, h_9_16);
        } else {
            mRealCameraView.setCropRectAndSize(0, 0, w, h_9_16, w, h_9_16);
        }
    }


    public enum FlashMode {
        OFF,
        ON,
        AUTO
    }

    public enum AspectType {
        Square, Vertical_3_4, Vertical_9_16
    }

    /**
     * Receives 0 or 3000, as mapped in the callback set up by initCamera.
     */
    public interface OnCameraPreviewListener {
        void onCameraPreviewStateChanged(int errorCode);
    }


    // 相机手势只有在cameraView不为空的时候才会更新
    private class MyOnGestureListener implements GestureDetector.OnGestureListener,
            ScaleGestureDetector.OnScaleGestureListener {
        /**
         * mPreScale holds the zoom read at scale start; progress holds the exposure read at
         * gesture start and is the base for scrolling.
         */
        private float mPreScale;
        private float progress = 0.5f;

        MyOnGestureListener() {
            mPreScale = 0;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            progress = mRealCameraView.getExposureCompensation();
            Log.d(TAG, "onDown and record progress=" + progress);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            progress = mRealCameraView.getExposureCompensation();
            Log.d(TAG, "onShowPress and record progress=" + progress);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mRealCameraView.setExposureCompensation(0.5f);
            progress = mRealCameraView.getExposureCompensation();
            Log.d(TAG, "onSingleTapUp and reset progress=" + progress);
            int[] position = new int[2];
            doCameraFocus(e, position);
            CameraView.this.mCameraFocusViewManager.startCameraFocusAnimation(position[0], position[1]);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress MotionEvent e action:" + e.getAction());
            int[] position = new int[2];
            doCameraFocus(e, position);
            CameraView.this.mCameraFocusViewManager.startCameraLockAnimation(position[0], position[1]);
        }

        /**
         * Shifts the touch by half the size difference between this view and the surface, assuming
         * the surface is centered: a 1080x2000 view with a 1080x1920 surface gives offsets (0,
         * 40), so y=100 maps to 140. If handleTouchEvent throws, the exception is printed and the
         * position is still filled in.
         */
        private void doCameraFocus(MotionEvent e, int[] windowPosition) {
            int sW = mRealCameraView.getSurfaceWidth();
            int sH = mRealCameraView.getSurfaceHeight();
            int dW = CameraView.this.getWidth();
            int dH = CameraView.this.getHeight();
            int oW = (dW - sW) / 2;
            int oH = (dH - sH) / 2;
            windowPosition[0] = (int) (e.getX() + oW);
            windowPosition[1] = (int) (e.getY() + oH);
            try {
                mRealCameraView.handleTouchEvent(e, sW, sH, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Exposure changes only while a focus view is shown.
            if (mCameraFocusViewManager.focusViewIsNone()) {
                return false;
            }
            int height = mRealCameraView.getSurfaceHeight();
            float distanceH = e1.getY() - e2.getY();
            // e1 is the down event, so the distance is the total drag and the base stays fixed:
            // progress 0.5, height 1920 and an upward drag of 480 give 0.75, which is clamped to
            // [0, 1], and the indicator is set to 100 - 75 = 25.
            float newEc = progress + distanceH / height;
            Log.d(TAG, "scroll:\tnewEc(" + newEc + ")" + " = " +
                    "oldEC(" + progress + ")" + " + " +
                    "distanceH(" + distanceH + ") / " +
                    "totalH(" + height + ") " +
                    "\n\tdistanceH(" + distanceH + ") = " +
                    "y1(" + e1.getY() + ") - " +
                    "y2(" + e2.getY() + ")");
            if (newEc > 1f) {
                newEc = 1f;
            } else if (newEc < 0) {
                newEc = 0;
            }
            mCameraFocusViewManager.setEcsProgress((int) (100 - (newEc * 100)));
            mRealCameraView.setExposureCompensation(newEc);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "onScale");
            float diff = detector.getCurrentSpan() - detector.getPreviousSpan();
            float value = diff * 1.0f / mSurfaceDiagonal + mPreScale;
            if (value > 1.0f) value = 1.0f;
            else if (value < 0) value = 0;
            mRealCameraView.setZoom(value);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin");
            mPreScale = mRealCameraView.getZoom();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd");
        }
    }
}
