/*
 * Hosts an EdfuCameraView child inside this container and adapts it to the AbsCameraView calls:
 * preview start and stop, flash, front or back facing, aspect type and JPEG capture to a file.
 * Settings given before initCamera are kept in fields and applied when initCamera creates the
 * child. An aspect change that arrives before this view has a width is held back until onLayout.
 * Touches on the child feed one gesture listener: a tap focuses, a long press locks focus, a
 * vertical drag changes exposure and a pinch zooms. FocusViewManager draws the focus indicator at
 * container coordinates.
 */
package com.sankuai.saas.foundation.media.camera.edfu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.meituan.android.edfu.camerainterface.camera.AspectRatio;
import com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager;
import com.meituan.android.edfu.edfucamera.cameraview.EdfuCameraView;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;
import com.sankuai.saas.foundation.media.camera.CameraStatusManager;
import com.sankuai.saas.foundation.media.camera.CameraViewTools;
import com.sankuai.saas.foundation.media.camera.FocusViewManager;
import com.sankuai.saas.foundation.media.camera.OnCameraPreviewListener;
import com.sankuai.saas.foundation.media.camera.OnCapturePictureLister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends AbsCameraView implements View.OnTouchListener {

    private static final String TAG = "edfu" + "/CameraView";


    /**
     * Created once by initCamera and never reassigned. While it is null, the flash, facing and
     * aspect setters only record their value, and pause, resume and capture return early;
     * startPreview creates it instead.
     */
    private EdfuCameraView mRealCameraView;

    /**
     * Kept even when no preview exists so initCamera can apply it; setFlashMode maps it to the
     * child's flash value.
     */
    @NonNull
    private FlashMode mFlashMode = FlashMode.AUTO;

    @NonNull
    private AspectType mAspectType = AspectType.Vertical_9_16;

    /**
     * Requested facing, written by toggleFrontCamera and applied again by initCamera.
     */
    private boolean mUseFront = false;

    /**
     * The listener and both detectors are created lazily on the first touch in onTouch, and the
     * one listener serves both detectors.
     */
    private GestureDetector mGestureDetector;
    private MyOnGestureListener mGestureListener;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * 对角线长度
     */
    private float mSurfaceDiagonal;


    /**
     * Lets requestLayout queue at most one manual measure and layout pass at a time; the posted
     * pass clears it.
     */
    private boolean mRequestedLayout = false;

    /**
     * Builds a new report message with the fixed capture-error scene, module, event, type and
     * level. Callers add error_type and msg before calling report.
     */
    private static IMessage createCommonMessage() {
        return CodeLogger.obtainMessage()
                .setScene("qnh")
                .setModule("edfu")
                .setEvent("capture_picture_error")
                .setType(0)
                .setLevel(2);
    }

    /**
     * Tracks running state through onPause and onResume; isCameraRunning reads it.
     */
    private final CameraStatusManager mCameraStatusManager = new CameraStatusManager();
    private final FocusViewManager mCameraFocusViewManager = new FocusViewManager(this);

    private OnCameraPreviewListener mOnCameraPreviewListener;
    /**
     * Set when updateAspectType cannot apply yet because the child is missing or this view has no
     * width. onLayout retries and clears it once an update succeeds.
     */
    private boolean mNeedResetAspect;

    public CameraView(@NonNull Context context) {
        super(context);
    }

    /**
     * Maps the aspect type to the child's ratio, written long side first: Vertical_3_4 gives 4:3,
     * Square gives 1:1, and Vertical_9_16 or any other type gives 16:9.
     */
    private void reInitCameraViewAspect() {
        AspectRatio aspectRatio;
        switch (mAspectType) {
            case Vertical_3_4:
                aspectRatio = AspectRatio.of(4, 3);
                break;
            case Square:
                aspectRatio = AspectRatio.of(1, 1);
                break;
            default:
                aspectRatio = AspectRatio.of(16, 9);
                break;
        }

        mRealCameraView.setAspectRatio(aspectRatio);
    }


    /**
     * Resizes the child to the size CameraViewTools computes for this view and aspect type, and
     * caches that size's diagonal for pinch zoom. For 1080x1920 the diagonal is sqrt(1166400 +
     * 3686400), about 2203.
     */
    private void reInitSurfaceSize() {
        Size targetSize = CameraViewTools.calculateAspectSize(this, mAspectType);
        ViewGroup.LayoutParams layoutParams = mRealCameraView.getLayoutParams();
        layoutParams.width = targetSize.getWidth();
        layoutParams.height = targetSize.getHeight();
        mRealCameraView.setLayoutParams(layoutParams);
        mSurfaceDiagonal = (float) Math.sqrt(targetSize.getWidth() * targetSize.getWidth()
                + targetSize.getHeight() * targetSize.getHeight());
    }

    /**
     * Returns false for a null bitmap, a failed compress or any write exception, and reports the
     * null bitmap and the exception.
     */
    private boolean savePicture(Bitmap targetBitmap, Bitmap.CompressFormat compressFormat, String targetFilePath) {
        if (targetBitmap == null) {
            createCommonMessage()
                    .putValue("error_type", "bitmap_empty")
                    .putValue("msg", "bitmap is empty!")
                    .report();
            return false;
        }

        //保存图片到指定路径
        FileOutputStream out = null;
        try {
            File file = new File(targetFilePath);
            out = new FileOutputStream(file);
            // compress 方法中第一个参数是生成图像的格式，第二个参数是压缩质量
            return targetBitmap.compress(compressFormat, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "savePicture e:" + e.getMessage());
            createCommonMessage()
                    .putValue("error_type", "bitmap_save_failed")
                    .putValue("msg", e.getMessage())
                    .report();
            return false;
        } finally {
            // The stream is closed on every path, including a failed compress. A close failure is
            // only logged and does not change the returned value.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "savePicture close e:" + e.getMessage());
            }
        }
    }

    /**
     * Flips the child between front and back facing and drops any focus indicator left from the
     * old camera. It then calls onResume so the preview starts with the new facing.
     */
    private void switchCamera() {
        Log.d(TAG, "switchCamera");
        mRealCameraView.setFacing(mRealCameraView.getFacing() == EdfuCameraView.FACING_FRONT ? EdfuCameraView.FACING_BACK : EdfuCameraView.FACING_FRONT);
        mCameraFocusViewManager.clearFocusView();
        onResume();
    }

    /**
     * Returns -1 before initCamera has created the preview; otherwise returns the child's current
     * laid-out height, which can be 0 before layout.
     */
    @Override
    public int getPreviewWindowHeight() {
        if (mRealCameraView == null) {
            return -1;
        }
        return mRealCameraView.getHeight();
    }

    /**
     * Follows the same rule as getPreviewWindowHeight, for the width.
     */
    @Override
    public int getPreviewWindowWidth() {
        if (mRealCameraView == null) {
            return -1;
        }
        return mRealCameraView.getWidth();
    }

    /**
     * Creates the preview child once, filling this view and centered in it (only horizontally on
     * fold devices). It wires touch and camera callbacks, applies the stored aspect, facing and
     * flash, then starts the preview. A second call logs an error and returns false without
     * changes.
     */
    public boolean initCamera(String privacyToken) {
        Log.d(TAG, String.format(hashCode() + " initCamera(tokenId=%s)", privacyToken));

        if (mRealCameraView != null) {
            Log.e(TAG, "initCamera failed,because cameraView is inited");
            return false;
        }

        mRealCameraView = new EdfuCameraView(getContext());
        mRealCameraView.setPrivacyToken(privacyToken);
        if (CameraViewTools.isFoldDevice(getContext())) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.addView(mRealCameraView, layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            this.addView(mRealCameraView, layoutParams);
        }

        mRealCameraView.setOnTouchListener(this);


        // Readiness goes out as state 0 and an open failure as state 3000. Each goes to whatever
        // preview listener is set when the callback fires, so a listener set after initCamera
        // still receives them.
        mRealCameraView.getCameraController().addCameraListener(new EdfuCameraManager.OnCameraListener() {
            @Override
            public void onCameraReady(Object o, com.meituan.android.edfu.camerainterface.camera.Size size) {
                Log.d(TAG, "addCameraListener-onCameraReady");
                if (mOnCameraPreviewListener != null) {
                    mOnCameraPreviewListener.onCameraPreviewStateChanged(0);
                }
            }

            @Override
            public void onOpenFail(int error, String msg) {
                Log.d(TAG, "addCameraListener-onOpenFail error(" + error + ") msg(" + msg + ")");
                if (mOnCameraPreviewListener != null) {
                    mOnCameraPreviewListener.onCameraPreviewStateChanged(3000);
                }
            }
        });


        // The aspect update may be held back to onLayout if this view has no width yet. If
        // toggleFrontCamera switches facing, onResume runs once there and again on the next line.
        updateAspectType(mAspectType == null ? AspectType.Vertical_9_16 : mAspectType);
        toggleFrontCamera(mUseFront);
        setFlashMode(mFlashMode);
        onResume();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Retries a held-back aspect update on each layout until one succeeds, which first happens
     * once this view has a width.
     */
    @Override
    protected void onLayout(boolean isChange, int left, int top, int right, int bottom) {
        super.onLayout(isChange, left, top, right, bottom);
        Log.d(TAG, String.format(hashCode() + " onLayout(%s,%s,%s,%s,%s)",
                isChange,
                left,
                top,
                right,
                bottom
        ));

        if (mNeedResetAspect) {
            if (updateAspectType(mAspectType)) {
                Log.d(TAG, String.format(hashCode() + " onLayout ... done updateAspectType!"));
                mNeedResetAspect = false;
            }
        }
    }

    /**
     * Does nothing before initCamera. Otherwise it marks the camera paused, removes the focus
     * indicator and stops the child's preview.
     */
    public void onPause() {
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, hashCode() + " onPause");
        mCameraStatusManager.onPause();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.stopPreview();
    }

    /**
     * Mirrors onPause: marks the camera running, clears the focus indicator and starts the child's
     * preview. switchCamera, initCamera and startPreview all reach it.
     */
    public void onResume() {
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, hashCode() + " onResume");
        mCameraStatusManager.onResume();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.startPreview();
    }

    /**
     * Only touches from the preview child are handled. The result is true when either detector
     * reports the event handled, and it tells the child whether the touch was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHandle = false;
        if (v == mRealCameraView) {
            if (mGestureListener == null) {
                mGestureListener = new MyOnGestureListener();
            }
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(getContext(), mGestureListener);
            }
            if (mScaleGestureDetector == null) {
                mScaleGestureDetector = new ScaleGestureDetector(getContext(), mGestureListener);
            }
            isHandle = mGestureDetector.onTouchEvent(event) || mScaleGestureDetector.onTouchEvent(event);

            // 手指抬起时重新开始聚焦框的倒计时
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mCameraFocusViewManager.reStartCountdown();
            }
        }
        return isHandle;
    }

    /**
     * Besides the normal request, posts one manual pass that measures with EXACTLY specs of the
     * current size and lays out at the current bounds. For a 1080x1920 view the pass measures
     * exactly 1080 by 1920 and keeps its position. Requests made before that pass runs only call
     * super.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mRequestedLayout) {
            return;
        }
        mRequestedLayout = true;
        post(() -> {
            // 按当前尺寸手动重新测量并布局
            int mW = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int mH = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            int left = getLeft();
            int top = getTop();
            int right = getRight();
            int bottom = getBottom();
            Log.d(TAG, String.format(hashCode() + " requestLayout mW=%s,mH=%s,left=%s,top=%s,right=%s,bottom=%s",
                    mW, mH,
                    left, top, right, bottom
            ));
            measure(mW, mH);
            layout(left, top, right, bottom);
            // Cleared only after layout returns, so requestLayout calls made during this pass
            // queue nothing new.
            mRequestedLayout = false;
        });
    }

    /**
     * Stores the mode first so initCamera can apply it later. AUTO, ON and any other mode map to
     * the child's flash values 3, 1 and 0.
     */
    @Override
    public void setFlashMode(FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, hashCode() + " mFlashMode change = " + mFlashMode);
        switch (flashMode) {
            case AUTO:
                mRealCameraView.setFlash(3);
                break;
            case ON:
                mRealCameraView.setFlash(1);
                break;
            default:
                mRealCameraView.setFlash(0);
                break;
        }
    }

    /**
     * The first call creates and starts the camera through initCamera with the given token. Later
     * calls ignore the token and just resume.
     */
    @Override
    public void startPreview(String cameraPrivacyToken) {
        if (mRealCameraView == null) {
            initCamera(cameraPrivacyToken);
            return;
        }

        onResume();
    }

    @Override
    public void stopPreview() {
        onPause();
    }

    /**
     * When the camera, listener or controller is missing, it reports and returns without calling
     * the listener. Otherwise it installs a callback that saves the delivered bitmap as JPEG to
     * targetFilePath and passes the outcome to onResult. It then calls onStart and triggers the
     * capture.
     */
    @Override
    public void takePicture(String targetFilePath, OnCapturePictureLister listener) {
        if (mRealCameraView == null || listener == null) {
            // When both are null, the message names the camera.
            String type = mRealCameraView == null ? "camera is null" : " listener is null";
            createCommonMessage()
                    .putValue("error_type", "something_is_null")
                    .putValue("msg", type)
                    .report();
            return;
        }
        EdfuCameraManager cameraManager = mRealCameraView.getCameraController();
        if (cameraManager == null) {
            createCommonMessage()
                    .putValue("error_type", "something_is_null")
                    .putValue("msg", "camera manager is null")
                    .report();
            return;
        }

        cameraManager.setPictureCallback((bytes, camera, bitmap) -> {
            boolean isSuccess = savePicture(bitmap, Bitmap.CompressFormat.JPEG, targetFilePath);
            listener.onResult(isSuccess);
        });
        listener.onStart();
        cameraManager.takePicture();
    }

    @Override
    public void toggleFrontCamera(boolean open) {
        // Records the requested facing even before the preview exists, so initCamera can apply it.
        mUseFront = open;
        if (mRealCameraView == null) {
            return;
        }

        // The camera switches only when `open` differs from whether the facing currently equals
        // EdfuCameraView.FACING_FRONT.
        if (open ^ (mRealCameraView.getFacing() == EdfuCameraView.FACING_FRONT)) {
            switchCamera();
        }
    }

    /**
     * Always stores the new type. It returns false and sets mNeedResetAspect when the child is
     * missing or this view has no width, since the target size is computed from this view. When
     * ready, it resizes the child, sets the ratio, moves exposure to the middle of its range and
     * clears the focus indicator, then returns true.
     */
    @Override
    public boolean updateAspectType(@NonNull AspectType newAspectType) {
        mAspectType = newAspectType;
        if (mRealCameraView == null || getWidth() <= 0) {
            // 当前 camera view 没有完成初始化，设置标识符，在 layout 中重新设置。
            Log.d(TAG, String.format("updateAspectType but view is not ready"));
            mNeedResetAspect = true;
            return false;
        }

        reInitSurfaceSize();
        reInitCameraViewAspect();
        EdfuCameraViewTools.setExposureCompensation(mRealCameraView, 0.5f);
        mCameraFocusViewManager.clearFocusView();

        return true;
    }

    @Override
    public boolean isCameraRunning() {
        return mCameraStatusManager != null && mCameraStatusManager.isCameraRunning();
    }

    @Override
    public void setOnCameraPreviewListener(OnCameraPreviewListener listener) {
        mOnCameraPreviewListener = listener;
    }

    /**
     * Turns gestures on the preview child into camera actions. progress holds the exposure
     * fraction at the start of a gesture and mPreScale the zoom fraction when a pinch begins, so
     * drags and pinches adjust from those starting values.
     */
    private class MyOnGestureListener implements
            GestureDetector.OnGestureListener,
            ScaleGestureDetector.OnScaleGestureListener {

        private float mPreScale = 0f;
        private float progress = 0.5f;

        /**
         * Fills targetPoint with the touch in container coordinates and sends the preview-local
         * point and preview size to the controller as the focus area. Controller exceptions are
         * caught and printed, so a failed focus request does not end touch handling.
         */
        private void doCameraFocus(MotionEvent event, int[] targetPoint) {
            int previewW = mRealCameraView.getWidth();
            int previewH = mRealCameraView.getHeight();
            int container_width = CameraView.this.getWidth();
            int container_height = CameraView.this.getHeight();
            // The preview child is centered in this container (only horizontally on fold
            // devices), so the offset turns preview-local
            // touch points into container points for the focus indicator. A 1080 wide container
            // and a 1000 wide preview give x_offset 40. The camera still gets the preview-local
            // point.
            int x_offset = (container_width - previewW) / 2;
            int y_offset = CameraViewTools.isFoldDevice(getContext()) ? 0 : (container_height - previewH) / 2;
            targetPoint[0] = (int) (event.getX() + x_offset);
            targetPoint[1] = (int) (event.getY() + y_offset);

            try {
                mRealCameraView.getCameraController().setOpenFocusArea(true);
                mRealCameraView.getCameraController().setFocusArea(event.getX(), event.getY(), previewW, previewH,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Records the current exposure fraction as the base for a drag that may follow; returning
         * false leaves the event unconsumed.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            progress = EdfuCameraViewTools.getExposureCompensation(mRealCameraView);
            Log.d(TAG, "onDown and record progress=" + progress);
            return false;
        }

        /**
         * Focuses at the touch and plays the lock animation at the matching container point.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress MotionEvent e action:" + e.getAction());
            int[] targetPoint = new int[2];
            doCameraFocus(e, targetPoint);
            mCameraFocusViewManager.startCameraLockAnimation(targetPoint[0], targetPoint[1]);
        }

        /**
         * Changes exposure only while a focus indicator is shown, and dragging up raises it. The
         * new value is the base plus the upward distance from the down event as a fraction of
         * preview height, clamped to 0..1. With a base of 0.5, a 1920 high preview and a 480 px
         * upward drag, newEc is 0.75 and the indicator gets 100 - 75 = 25.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mCameraFocusViewManager.focusViewIsNone()) {
                return false;
            }
            int totalH = mRealCameraView.getHeight();
            float distanceH = e1.getY() - e2.getY();
            float newEc = progress + (distanceH / totalH);
            Log.d(TAG, "scroll:"
                    + "\tnewEc(" + newEc + ") = oldEC(" + progress + ")" + " + distanceH(" + distanceH + ") / totalH(" + totalH + ")"
                    + " \n\tdistanceH(" + distanceH + ") = y1(" + e1.getY() + ") - y2(" + e2.getY() + ")");

            if (newEc > 1) {
                newEc = 1;
            } else if (newEc < 0) {
                newEc = 0;
            }

            mCameraFocusViewManager.setEcsProgress((int) (100 - newEc * 100));
            EdfuCameraViewTools.setExposureCompensation(mRealCameraView, newEc);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Refreshes the drag base, as onDown does.
            progress = EdfuCameraViewTools.getExposureCompensation(mRealCameraView);
            Log.d(TAG, "onShowPress and record progress=" + progress);
        }

        /**
         * Resets exposure to the middle of its range and reads back the value the controller
         * reports as the new drag base, which can differ from 0.5 after integer truncation. It
         * then focuses and plays the focus animation at the container point.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            EdfuCameraViewTools.setExposureCompensation(mRealCameraView, 0.5f);
            progress = EdfuCameraViewTools.getExposureCompensation(mRealCameraView);
            Log.d(TAG, "onSingleTapUp and reset progress=" + progress);
            // 聚焦操作
            int[] targetPoint = new int[2];
            doCameraFocus(e, targetPoint);
            mCameraFocusViewManager.startCameraFocusAnimation(targetPoint[0], targetPoint[1]);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


        /**
         * The zoom fraction is the value at pinch start plus this step's span change divided by
         * the preview diagonal, clamped to 0..1. With mPreScale 0.2, spans 600 to 700 and a
         * diagonal of 2203, scale is about 0.245.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 根据手指间距离的变化计算缩放进度
            float currentSpan = detector.getCurrentSpan();
            float previousSpan = detector.getPreviousSpan();

            float scale = mPreScale + (currentSpan - previousSpan) * 1.0f / mSurfaceDiagonal;
            if (scale > 1f) {
                scale = 1f;
            } else if (scale < 0) {
                scale = 0;
            }

            Log.d(TAG, "onScale： " + scale);

            EdfuCameraViewTools.setZoom(mRealCameraView, scale);
            return false;
        }

        /**
         * Captures the zoom fraction at the start of the pinch; returning true lets the detector
         * deliver onScale for this gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPreScale = EdfuCameraViewTools.getZoom(mRealCameraView);
            Log.d(TAG, "onScaleBegin： " + mPreScale);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd：" + EdfuCameraViewTools.getZoom(mRealCameraView));
        }
    }

}
