/*
 * Wraps a QnhCameraView inside this frame container and passes lifecycle, flash, facing, aspect
 * and capture requests on to it. initCamera or startPreview creates the inner view. Settings made
 * before that are only stored in fields, and initCamera applies them. Touches on the inner view go
 * to gesture and scale detectors built on first use, and their shared listener turns taps into
 * focus and lock animations, vertical drags into exposure changes and pinches into zoom. Each of
 * these goes through QnhCameraViewTools as a fraction from 0 to 1. An aspect change needs a
 * measured width, so a failed attempt sets a flag that onLayout retries.
 */
package com.sankuai.saas.foundation.media.camera.qnh;

import android.annotation.SuppressLint;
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

import com.sankuai.saas.foundation.camera.camera.cameraview.QnhCameraView;
import com.sankuai.saas.foundation.camera.camerainterface.camera.AspectRatio;
import com.sankuai.saas.foundation.camera.camerainterface.cameraDevice.EmpowerCameraManager;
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
    private static final String TAG = "empower/CameraView";

    /**
     * Created once by initCamera and null until then; most public methods return early, or return
     * -1, while it is null.
     */
    private QnhCameraView mRealCameraView;
    /**
     * Last requested flash mode, kept so initCamera can apply it to a view created later.
     */
    @NonNull
    private FlashMode mFlashMode = FlashMode.AUTO;
    @NonNull
    private AspectType mAspectType = AspectType.Vertical_9_16;

    private MyOnGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Requested facing, stored even before the inner view exists and applied by initCamera.
     */
    private boolean mUseFront = false;

    /**
     * 入参size时使用，用放大倍率-双指缩放
     */
    private float mSurfaceDiagonal;

    /**
     * 入参layout text 时使用,是否需要重置视图状态
     */
    private boolean mNeedResetAspect;

    /**
     * 是否已post一次延迟的measure/layout
     */
    private boolean mRequestedLayout = false;

    /**
     * Receives onCameraPreviewStateChanged with 0 when the camera is ready and 3000 when opening
     * fails.
     */
    private OnCameraPreviewListener mOnCameraPreviewListener;

    /**
     * Paused and resumed together with the preview, so isCameraRunning follows the preview state.
     */
    private final CameraStatusManager mCameraStatusManager = new CameraStatusManager();
    private final FocusViewManager mCameraFocusViewManager = new FocusViewManager(this);


    public CameraView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds the inner view once; any later call returns false. The fold-device branch differs
     * only in horizontal gravity, which leaves the preview top-aligned, and this matches the touch
     * mapping in doCameraFocus.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean initCamera(String tokenId) {
        Log.d(TAG, String.format(hashCode() + " initCamera(tokenId=%s)", tokenId));
        if (mRealCameraView != null) {
            Log.e(TAG, "initCamera failed,because cameraView is inited");
            return false;
        }

        mRealCameraView = new QnhCameraView(getContext());
        mRealCameraView.setPrivacyToken(tokenId);

        if (CameraViewTools.isFoldDevice(getContext())) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(mRealCameraView, params);

        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(mRealCameraView, params);
        }

        mRealCameraView.setOnTouchListener(this);

        mRealCameraView.getCameraController().addCameraListener(new EmpowerCameraManager.OnCameraListener() {
            @Override
            public void onCameraReady(@NonNull Object cameraTexture, @NonNull com.sankuai.saas.foundation.camera.camerainterface.camera.Size textureSize) {
                Log.d(TAG, "addCameraListener-onCameraReady");
                if (mOnCameraPreviewListener != null) {
                    mOnCameraPreviewListener.onCameraPreviewStateChanged(0);
                }
            }

            @Override
            public void onOpenFail(int errorCode, String message) {
                Log.d(TAG, "addCameraListener-onOpenFail error(" + errorCode + ") msg(" + message + ")");
                if (mOnCameraPreviewListener != null) {
                    mOnCameraPreviewListener.onCameraPreviewStateChanged(3000);
                }
            }
        });

        // The container may not be laid out yet; if so, updateAspectType only records the type and
        // flags it for onLayout.
        updateAspectType(mAspectType == null ? AspectType.Vertical_9_16 : mAspectType);
        toggleFrontCamera(mUseFront);
        setFlashMode(mFlashMode);

        // Starts the preview at once, so startPreview on a null view needs no separate resume.
        onResume();
        return true;
    }

    @Override
    public void setOnCameraPreviewListener(OnCameraPreviewListener listener) {
        mOnCameraPreviewListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, String.format(hashCode() + " onLayout(%s,%s,%s,%s,%s)", changed, left, top, right, bottom));
        // Retries an aspect change that updateAspectType deferred for lack of width. The flag
        // clears only after an update succeeds, so every layout retries until then.
        if (mNeedResetAspect && updateAspectType(mAspectType)) {
            Log.d(TAG, String.format(hashCode() + " onLayout ... done updateAspectType!"));
            mNeedResetAspect = false;
        }
    }

    /**
     * No-op until initCamera has run. Clears the focus indicator so an old ring is not left on
     * screen while paused.
     */
    public void onPause() {
        if (mRealCameraView == null) return;
        Log.d(TAG, hashCode() + " onPause");
        mCameraStatusManager.onPause();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.stopPreview();
    }


    public void onResume() {
        if (mRealCameraView == null) return;
        Log.d(TAG, hashCode() + " onResume");
        mCameraStatusManager.onResume();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.startPreview();
    }

    /**
     * Same as onPause; the inner view is kept, so a later startPreview only resumes it.
     */
    @Override
    public void stopPreview() {
        onPause();
    }

    @Override
    public void setFlashMode(FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mRealCameraView == null) return;
        Log.d(TAG, hashCode() + " mFlashMode change = " + mFlashMode);
        switch (flashMode) {
            case ON:
                mRealCameraView.setFlash(1);
                break;
            case AUTO:
                mRealCameraView.setFlash(3);
                break;
            default:
                mRealCameraView.setFlash(0);
                break;
        }
    }

    @Override
    public void startPreview(String cameraPrivacyToken) {
        if (mRealCameraView == null) {
            initCamera(cameraPrivacyToken);
        }else {
            onResume();
        }
    }

    @Override
    public void takePicture(String outputPicturePath, OnCapturePictureLister capturePictureLister) {
        if (mRealCameraView == null || capturePictureLister == null) {
            return;
        }
        // Replaces any earlier callback, so only the latest listener is told. onResult(true) is
        // called only when saving succeeds; on failure the listener gets onResult(false).
        mRealCameraView.getCameraController().setPictureCallback((bytes, camera, bitmap) -> {
            Log.d(TAG, "setPictureCallback-onPictureTaken");
            if (savePicture(bitmap, Bitmap.CompressFormat.JPEG, outputPicturePath)) {
                capturePictureLister.onResult(true);
            } else {
                capturePictureLister.onResult(false);
            }
        });

        // onStart is reported before the capture is triggered, so the listener always sees it
        // before a result.
        capturePictureLister.onStart();
        mRealCameraView.getCameraController().takePicture();
    }


    /**
     * Writes the bitmap at quality 100 to path, truncating any existing file. Returns the result
     * of compress, or false if opening or writing throws; a null bitmap also ends in false because
     * the exception is caught. The stream is closed in every case, and a failure to close is only
     * logged.
     */
    private boolean savePicture(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        FileOutputStream fos = null;
        boolean b = false;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            b = bitmap.compress(format, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "savePicture e:" + e.getMessage());
            b = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "savePicture close e:" + e.getMessage());
                }
            }
        }
        return b;
    }

    @Override
    public void toggleFrontCamera(boolean useFront) {
        mUseFront = useFront;
        if (mRealCameraView == null) return;
        if (useFront ^ (mRealCameraView.getFacing() == QnhCameraView.FACING_FRONT)) {
            switchCamera();
        }
    }

    /**
     * Shared by both detectors. State is held as fractions of each camera range, so the gestures
     * behave the same whatever the device limits are.
     */
    private class MyOnGestureListener implements
            GestureDetector.OnGestureListener
            , ScaleGestureDetector.OnScaleGestureListener {

        /**
         * 双指智能变焦记录
         */
        private float mPreScale = 0.0f;

        /**
         * 曝光进度条值，单指下滑手势
         */
        private float progress = 0.5f;

        /**
         * Writes the touch point in container coordinates into the out array for the focus
         * animation, while the camera receives it in preview coordinates. Exceptions from the
         * focus calls are caught and printed, so touch handling carries on.
         */
        private void doCameraFocus(MotionEvent e, int[] eventPositionInContainer) {
            int focusViewWidth = mRealCameraView.getWidth();
            int focusViewHeight = mRealCameraView.getHeight();
            int containerWidth = CameraView.this.getWidth();
            int containerHeight = CameraView.this.getHeight();

            // Assumes the preview is centred, except vertically on fold devices where it is
            // top-aligned. Example: container 2000 high, preview 1920 → pTop
            // 40, so a touch at y 100 in the preview is y 140 here.
            int pLeft = (containerWidth - focusViewWidth) / 2;
            int pTop = CameraViewTools.isFoldDevice(getContext()) ? 0 : (containerHeight - focusViewHeight) / 2;

            eventPositionInContainer[0] = (int) (e.getX() + pLeft);
            eventPositionInContainer[1] = (int) (e.getY() + pTop);

            try {
                mRealCameraView.getCameraController().setOpenFocusArea(true);
                mRealCameraView.getCameraController().setFocusArea(e.getX(), e.getY(), focusViewWidth, focusViewHeight, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            progress = QnhCameraViewTools.getExposureCompensation(mRealCameraView);
            Log.d(TAG, "onDown and record progress=" + progress);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            progress = QnhCameraViewTools.getExposureCompensation(mRealCameraView);
            Log.d(TAG, "onShowPress and record progress=" + progress);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            QnhCameraViewTools.setExposureCompensation(mRealCameraView, 0.5f);

            progress = QnhCameraViewTools.getExposureCompensation(mRealCameraView);
            Log.d(TAG, "onSingleTapUp and reset progress=" + progress);

            int[] eventPositionInContainer = new int[2];
            doCameraFocus(e, eventPositionInContainer);
            mCameraFocusViewManager.startCameraFocusAnimation(eventPositionInContainer[0], eventPositionInContainer[1]);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mCameraFocusViewManager.focusViewIsNone()) {
                return false;
            }
            int totalHeight = mRealCameraView.getHeight();

            float distanceV = e1.getY() - e2.getY();

            float p = (distanceV / totalHeight) + progress;
            Log.d(TAG, "scroll:\t" + "newEc(" + p + ") = oldEC(" + progress + ") + distanceH(" + distanceV + ") / totalH(" + totalHeight + ") \n\t" + "distanceH(" + distanceV + ") = y1(" + e1.getY() + ") - y2(" + e2.getY() + ")");
            if (p > 1.0f) {
                p = 1.0f;
            } else if (p < 0.0f) {
                p = 0.0f;
            }
            // The indicator runs opposite to p: for p 0.75 it gets 100 − 75 = 25, for p 1 it gets
            // 0 and for p 0 it gets 100.
            mCameraFocusViewManager.setEcsProgress((int) (100 - p * 100));

            QnhCameraViewTools.setExposureCompensation(mRealCameraView, p);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress MotionEvent e action:" + e.getAction());
            int[] eventPositionInContainer = new int[2];
            doCameraFocus(e, eventPositionInContainer);
            mCameraFocusViewManager.startCameraLockAnimation(eventPositionInContainer[0], eventPositionInContainer[1]);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float cs = detector.getCurrentSpan();
            float ps = detector.getPreviousSpan();
            float p = mPreScale + (cs - ps) * 1.0f / mSurfaceDiagonal;
            if (p > 1.0f) {
                p = 1.0f;
            } else if (p < 0.0f) {
                p = 0.0f;
            }
            Log.d(TAG, "onScale： " + p);
            QnhCameraViewTools.setZoom(mRealCameraView, p);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPreScale = QnhCameraViewTools.getZoom(mRealCameraView);
            Log.d(TAG, "onScaleBegin： " + mPreScale);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd：" + QnhCameraViewTools.getZoom(mRealCameraView));
        }
    }


    /**
     * Resizes the inner view to the size computed for the current aspect type and keeps its
     * diagonal to scale pinch zoom. Example: 1080 × 1920 gives a diagonal of about 2203.
     */
    private void reInitSurfaceSize() {
        Size newSize = CameraViewTools.calculateAspectSize(this, mAspectType);
        ViewGroup.LayoutParams layoutParams = mRealCameraView.getLayoutParams();
        layoutParams.width = newSize.getWidth();
        layoutParams.height = newSize.getHeight();
        mRealCameraView.setLayoutParams(layoutParams);

        mSurfaceDiagonal = (float) Math.sqrt((newSize.getWidth() * newSize.getWidth()) + (newSize.getHeight() * newSize.getHeight()));

    }

    /**
     * Ratios are written long side first. Every type other than Square and Vertical_3_4 gets 16:9.
     */
    private void reInitCameraViewAspect() {
        AspectRatio aspectRatio;
        switch (mAspectType) {
            case Square:
                aspectRatio = AspectRatio.of(1, 1);
                break;
            case Vertical_3_4:
                aspectRatio = AspectRatio.of(4, 3);
                break;
            default:
                aspectRatio = AspectRatio.of(16, 9);
        }
        mRealCameraView.setAspectRatio(aspectRatio);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (!mRequestedLayout) {
            mRequestedLayout = true;
            post(() -> {
                int mw = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                int mh = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);

                int left = getLeft();
                int top = getTop();
                int right = getRight();
                int bottom = getBottom();

                Log.d(TAG, String.format(hashCode() + " requestLayout mW=%s,mH=%s,left=%s,top=%s,right=%s,bottom=%s", mw, mh, left, top, right, bottom));
                this.measure(mw, mh);
                this.layout(left, top, right, bottom);

                // Cleared only after layout, so requestLayout calls made during this measure or
                // layout do not post again.
                mRequestedLayout = false;
            });
        }
    }

    @Override
    public boolean updateAspectType(AspectType aspectType) {
        mAspectType = aspectType;
        if (mRealCameraView == null || getWidth() <= 0) {
            Log.d(TAG, String.format("updateAspectType but view is not ready"));
            mNeedResetAspect = true;
            return false;
        }
        reInitSurfaceSize();
        reInitCameraViewAspect();
        QnhCameraViewTools.setExposureCompensation(mRealCameraView, 0.5f);
        mCameraFocusViewManager.clearFocusView();
        return true;
    }

    /**
     * Called only with an inner view present. After flipping the facing, onResume restarts the
     * preview and clears the focus indicator again.
     */
    private void switchCamera() {
        Log.d(TAG, "switchCamera");
        mRealCameraView.setFacing(mRealCameraView.getFacing() == QnhCameraView.FACING_FRONT ? QnhCameraView.FACING_BACK : QnhCameraView.FACING_FRONT);
        mCameraFocusViewManager.clearFocusView();
        onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean onTouchEvent;
        if (v == mRealCameraView) {
            if (mGestureListener == null) mGestureListener = new MyOnGestureListener();
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(getContext(), mGestureListener);
            }
            if (mScaleGestureDetector == null) {
                mScaleGestureDetector = new ScaleGestureDetector(getContext(), mGestureListener);
            }
            onTouchEvent = mGestureDetector.onTouchEvent(event) || mScaleGestureDetector.onTouchEvent(event);
            int action = event.getAction();
            // Each finger lift restarts the focus indicator's countdown.
            if (action == MotionEvent.ACTION_UP) {
                mCameraFocusViewManager.reStartCountdown();
            }
        } else {
            onTouchEvent = false;
        }
        return onTouchEvent;
    }

    @Override
    public int getPreviewWindowWidth() {
        if (mRealCameraView == null) return -1;
        return mRealCameraView.getWidth();
    }

    @Override
    public int getPreviewWindowHeight() {
        if (mRealCameraView == null) return -1;
        return mRealCameraView.getHeight();
    }

    @Override
    public boolean isCameraRunning() {
        if (mCameraStatusManager == null) return false;
        return mCameraStatusManager.isCameraRunning();
    }

}
