/*
 * Wraps a DPVideoCodecRecordView camera view in this view group and maps the AbsCameraView
 * contract onto it. The inner view is created on the first startPreview or initCamera call. Flash,
 * facing and aspect settings given before that are stored in fields and applied once it exists. An
 * aspect change needs a real width, so until layout supplies one it is deferred through
 * mNeedResetAspect and retried in onLayout. Touches on the inner view drive tap focus,
 * vertical-drag exposure, long-press lock and pinch zoom, with FocusViewManager drawing the focus
 * feedback.
 */
package com.sankuai.saas.foundation.media.camera.peacock;

import android.content.Context;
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

import com.dianping.video.manager.CameraManager;
import com.dianping.video.manager.ICameraController;
import com.dianping.video.view.DPVideoCodecRecordView;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;
import com.sankuai.saas.foundation.media.camera.CameraStatusManager;
import com.sankuai.saas.foundation.media.camera.CameraViewTools;
import com.sankuai.saas.foundation.media.camera.FocusViewManager;
import com.sankuai.saas.foundation.media.camera.OnCameraPreviewListener;
import com.sankuai.saas.foundation.media.camera.OnCapturePictureLister;
import com.sankuai.saas.framework.BundlePlatform;

public class CameraView extends AbsCameraView implements View.OnTouchListener {
    /**
     * Null until initCamera runs; every public method that uses it checks for null first, and the
     * private helpers are reached only after such a check.
     */
    private DPVideoCodecRecordView mRealCameraView;

    /**
     * These three settings are remembered even while the camera does not exist, so initCamera can
     * replay them onto the new inner view.
     */
    private FlashMode mFlashMode = FlashMode.AUTO;
    private AspectType mAspectType = AspectType.Vertical_9_16;
    private boolean mUseFront = false;

    private final CameraStatusManager mCameraStatusManager;
    private final FocusViewManager mCameraFocusViewManager;

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private final static String TAG = CameraView.class.getSimpleName();
    private OnCameraPreviewListener mOnCameraPreviewListener;
    //避免重复post布局请求
    private boolean mRequestedLayout = false;

    /**
     * Set when updateAspectType runs before the camera exists or before this view has a width;
     * onLayout keeps retrying while it is true.
     */
    private boolean mNeedResetAspect;

    /**
     * Length of the surface diagonal in pixels, used to turn a pinch span change into a zoom
     * fraction between 0 and 1.
     */
    private float mSurfaceDiagonal;

    public CameraView(@NonNull Context context) {
        super(context);
        mCameraStatusManager = new CameraStatusManager();
        mCameraFocusViewManager = new FocusViewManager(this);
    }

    /**
     * Picks the inner view's filter index from the aspect: Square gives 1, Vertical_3_4 gives 3,
     * and any other type falls through to 0.
     */
    private void reInitCameraViewAspect() {

        if (AspectType.Square == mAspectType) {
            //1:1
            mRealCameraView.setFilterIndex(1);
            return;
        }

        if (AspectType.Vertical_3_4 == mAspectType) {
            //3:4
            mRealCameraView.setFilterIndex(3);
            return;
        }

        //9:16
        mRealCameraView.setFilterIndex(0);
    }

    /**
     * Crops from the top-left corner, and the output frame is always width by the 16:9 height; for
     * a width of 1080, 3:4 crops 1080x1440 and Square crops 1080x1080 out of 1080x1920. Reads
     * getWidth, so it only gives sensible sizes after layout.
     */
    private void reInitPictureOutSize() {
        int viewWidth = getWidth();
        int height34 = (int) (viewWidth * 4f / 3);
        int height916 = (int) (viewWidth * 16f / 9);
        if (mAspectType == AspectType.Vertical_3_4) {
            // 保持和预览的比例一样
            mRealCameraView.setCropRectAndSize(0, 0, viewWidth, height34, viewWidth, height916);
        } else if (mAspectType == AspectType.Square) {
            // 和预览的比例一样
            mRealCameraView.setCropRectAndSize(0, 0, viewWidth, viewWidth, viewWidth, height916);
        } else {
            mRealCameraView.setCropRectAndSize(0, 0, viewWidth, height916, viewWidth, height916);
        }
    }

    /**
     * For a 1080x1440 surface the diagonal is sqrt(1080² + 1440²) = 1800.
     */
    private void reInitSurfaceSize() {
        Size size = CameraViewTools.calculateAspectSize(this, mAspectType);
        mRealCameraView.setSurfaceSize(size.getWidth(), size.getHeight());
        mSurfaceDiagonal = (float) Math.sqrt(size.getWidth() * size.getWidth() + size.getHeight() * size.getHeight());
    }

    /**
     * Called by toggleFrontCamera only when the requested facing differs from the current camera
     * id; after the restart, onResume runs a full pause/resume cycle of the preview.
     */
    private void switchCamera() {
        Log.d(TAG, "switchCamera");
        mRealCameraView.restartCamera();
        //切换摄像头后重置曝光补偿
        mRealCameraView.setExposureCompensation(0.5f);
        //重启相机后清除对焦view
        mCameraFocusViewManager.clearFocusView();

        onResume();

    }

    @Override
    public int getPreviewWindowHeight() {
        // -1 tells callers that the camera has not been created yet.
        if (mRealCameraView == null) {
            return -1;
        }
        return mRealCameraView.getSurfaceHeight();
    }

    @Override
    public int getPreviewWindowWidth() {
        if (mRealCameraView == null) {
            return -1;
        }
        return mRealCameraView.getSurfaceWidth();
    }

    public boolean initCamera(String tokenId) {
        Log.d(TAG, String.format(hashCode() + " initCamera(tokenId=%s)", tokenId));
        // A second call is rejected with false and leaves the existing camera untouched.
        if (mRealCameraView != null) {
            Log.e(TAG, "initCamera failed,because cameraView is inited");
            return false;
        }

        mRealCameraView = new DPVideoCodecRecordView(getContext(), tokenId);
        // The remote config value defaults to 1; only 1 selects the setCamera2Mode(0) plus
        // openCamera(1) path, and any other value opens with 0.
        int cameraApi = BundlePlatform.getService(HornService.class).getInt("empower_native_config", "mrn_camera_api", 1);
        if (cameraApi == 1) {
            //兼容Camera2
            mRealCameraView.setCamera2Mode(0);
            mRealCameraView.openCamera(1, tokenId);
        } else {
            // 使用的Camera
            mRealCameraView.openCamera(0, tokenId);
        }

        mRealCameraView.setResetAutoFocusWithMovementDetection(true);

        mRealCameraView.setCameraCallBack(new ICameraController.OnCameraCallBack() {
            @Override
            public void onFakeFlashState(boolean b) {
            }

            @Override
            public void onInitState(int i, int i1) {
                if (mOnCameraPreviewListener != null) {
                    int errCode = 0;
                    // Every init state other than 200 is reported as error code 3000, and 200 as
                    // 0; nothing is reported when no listener is set.
                    if (i != 200) {
                        errCode = 3000;
                    }
                    mOnCameraPreviewListener.onCameraPreviewStateChanged(errCode);
                }
            }
        });

        // On fold devices only horizontal centring is set, so the surface sits at the top, which
        // is why doCameraFocus adds no vertical offset there.
        if (CameraViewTools.isFoldDevice(getContext())) {
            addView(mRealCameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {{
                this.gravity = Gravity.CENTER_HORIZONTAL;
            }});
        } else {
            addView(mRealCameraView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {{
                this.gravity = Gravity.CENTER;
            }});
        }

        // Touches on the inner view reach onTouch below, which checks that the event came from
        // this view.
        mRealCameraView.setOnTouchListener(this);

        //初始化时应用当前的比例、前后摄像头和闪光灯设置
        AspectType aspectType = this.mAspectType == null ? AspectType.Vertical_9_16 : this.mAspectType;
        updateAspectType(aspectType);

        toggleFrontCamera(this.mUseFront);
        setFlashMode(this.mFlashMode);

        onResume();

        return true;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, String.format(hashCode() + " onLayout(%s,%s,%s,%s,%s)", changed, l, t, r, b));

        if (!mNeedResetAspect) {
            return;
        }

        // The flag is cleared only on success, so each later layout pass retries until the width
        // is known.
        if (updateAspectType(mAspectType)) {
            Log.d(TAG, String.format(hashCode() + " onLayout ... done updateAspectType!"));
            mNeedResetAspect = false;
        }
    }

    public void onPause() {
        if (mRealCameraView == null) {
            return;
        }
        Log.d(TAG, hashCode() + " onPause");
        // The status manager is marked paused and the focus view cleared before the inner camera
        // is paused.
        mCameraStatusManager.onPause();
        mCameraFocusViewManager.clearFocusView();
        mRealCameraView.onPause();
    }

    public void onResume() {
        if (mRealCameraView == null) {
            return;
        }
        Log.d(TAG, hashCode() + " onResume");
        mCameraStatusManager.onResume();
        mCameraFocusViewManager.clearFocusView();
        // Pausing before resuming forces a full cycle, so onResume on an already running preview
        // still restarts it.
        mRealCameraView.onPause();
        mRealCameraView.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Detectors are created on the first touch. Because of the short-circuit ||, the scale
        // detector receives an event only when the gesture detector reports it unhandled, and
        // every listener callback below returns false.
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

            boolean result = mGestureDetector.onTouchEvent(event)
                    || mScaleGestureDetector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                //抬起手指的时候开始倒计时自动消失对焦view。
                mCameraFocusViewManager.reStartCountdown();
            }
            return result;
        }
        return false;
    }

    private MyOnGestureListener mGestureListener;

    /**
     * One object serves as both the gesture and the scale listener. progress keeps the exposure
     * value at the start of a gesture, and mPreScale keeps the zoom at the start of a pinch.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //记录之前的曝光补偿值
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
            // A tap resets exposure to the midpoint 0.5 before focusing, so any later drag starts
            // from 0.5.
            mRealCameraView.setExposureCompensation(0.5f);
            progress = mRealCameraView.getExposureCompensation();
            Log.d(TAG, "onSingleTapUp and reset progress=" + progress);
            int[] points = new int[2];
            doCameraFocus(e, points);
            mCameraFocusViewManager.startCameraFocusAnimation(points[0], points[1]);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drag does nothing unless a focus view is showing after a tap or long press.
            if (mCameraFocusViewManager.focusViewIsNone()) {
                return false;
            }
            int height = mRealCameraView.getSurfaceHeight();
            //上下滑动的距离
            float distanceH = e1.getY() - e2.getY();
            //新的曝光补偿值
            float newEc = (progress + distanceH / height);
            Log.d(TAG, "scroll:\tnewEc(" + newEc + ") = oldEC(" + progress + ") + distanceH(" + distanceH + ") / totalH(" + height + ") \n" +
                    "\tdistanceH(" + distanceH + ") = y1(" + e1.getY() + ") - y2(" + e2.getY() + ")");
            // Clamped to the 0..1 range that the inner view accepts here.
            if (newEc > 1) {
                newEc = 1.0f;
            } else if (newEc < 0.0) {
                newEc = 0.0f;
            }

            // The focus view gets the inverted percentage: 0.75 becomes 25.
            mCameraFocusViewManager.setEcsProgress((int) (100 - newEc * 100));
            mRealCameraView.setExposureCompensation(newEc);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress MotionEvent e action:" + e.getAction());
            int[] points = new int[2];
            doCameraFocus(e, points);
            mCameraFocusViewManager.startCameraLockAnimation(points[0], points[1]);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "onScale");
            float current = detector.getCurrentSpan();
            float pre = detector.getPreviousSpan();
            // Adds the span change since the previous scale event, divided by the diagonal, to the
            // zoom recorded at onScaleBegin. With mPreScale 0.2, a 180 px change and a 1800 px
            // diagonal, the result is 0.3.
            float newScale = (mPreScale + (current - pre) * 1f / mSurfaceDiagonal);
            if (newScale > 1f) {
                newScale = 1f;
            } else if (newScale < 0f) {
                newScale = 0f;
            }
            mRealCameraView.setZoom(newScale);
            return false;
        }

        private float mPreScale = 0f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin");
            // Returning true is needed for the scale detector to deliver onScale events.
            mPreScale = mRealCameraView.getZoom();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd");
        }

        /**
         * Writes the tap position in this view's coordinates into points; half the size difference
         * is added where the surface is centred. On fold devices it sits at the top, so no
         * vertical offset is added.
         */
        private void doCameraFocus(MotionEvent e, int[] points) {

            int width = mRealCameraView.getSurfaceWidth();
            int height = mRealCameraView.getSurfaceHeight();

            int w = CameraView.this.getWidth();
            int h = CameraView.this.getHeight();

            // For a 1080x1920 view and a 1080x1440 surface, offset_x is 0 and offset_y is 240, so
            // a tap at y=100 on the surface maps to y=340 in this view.
            int offset_x = (w - width) / 2;
            int offset_y = CameraViewTools.isFoldDevice(getContext()) ? 0 : (h - height) / 2;

            //把点击点坐标换算成在容器中的位置
            points[0] = (int) (e.getX() + offset_x);
            points[1] = (int) (e.getY() + offset_y);

            // Failures in the inner view's focus handling are only printed, and points is already
            // filled, so the focus animation still runs.
            try {
                mRealCameraView.handleTouchEvent(e, width, height, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Starts at the midpoint, the same value the code sets on reset.
         */
        private float progress = 0.5f;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Only one pass is posted at a time; the flag is cleared at the end of the runnable so a
        // later request can post again.
        if (!mRequestedLayout) {
            mRequestedLayout = true;
            post(() -> {
                // Request layout on ourselves and our children
                {
                    // Re-measures with the current size as EXACTLY and lays out at the current
                    // bounds, so the children get a measure and layout pass even without a new
                    // pass from the parent.
                    int mW = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
                    int mH = View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY);
                    int mLeft = getLeft();
                    int mTop = getTop();
                    int mRight = getRight();
                    int mBottom = getBottom();
                    Log.d(TAG, String.format(hashCode() + " requestLayout mW=%s,mH=%s,left=%s,top=%s,right=%s,bottom=%s", mW, mH, mLeft, mTop, mRight, mBottom));
                    measure(mW, mH);
                    layout(mLeft, mTop, mRight, mBottom);
                }
                mRequestedLayout = false;
            });
        }
    }

    @Override
    public void setFlashMode(FlashMode flashMode) {
        // Stored before the null check so initCamera can apply it later.
        this.mFlashMode = flashMode;
        if (mRealCameraView == null) {
            return;
        }

        Log.d(TAG, hashCode() + " mFlashMode change = " + mFlashMode);
        // ON maps to 1, AUTO to 2, and OFF or any other value to 0.
        switch (flashMode) {
            case ON:
                mRealCameraView.setFlashMode(1);
                break;
            case AUTO:
                mRealCameraView.setFlashMode(2);
                break;
            case OFF:
            default:
                mRealCameraView.setFlashMode(0);
                break;
        }
    }

    @Override
    public void startPreview(String mCameraPrivacyToken) {
        // The token is used only when the camera is first created; later calls ignore it and just
        // resume.
        if (mRealCameraView == null) {
            initCamera(mCameraPrivacyToken);
        } else {
            onResume();
        }
    }

    @Override
    public void takePicture(String outPath, final OnCapturePictureLister listener) {
        if (mRealCameraView == null) {
            return;
        }
        CameraManager.TakePhotoAction takePhotoAction = new CameraManager.TakePhotoAction();
        takePhotoAction.filePath = outPath;
        // restartPreview set to true asks for the preview to restart after the shot; a null
        // listener is accepted and its callbacks are skipped.
        takePhotoAction.mode = 0;
        takePhotoAction.restartPreview = true;
        mRealCameraView.takePicture(takePhotoAction, new CameraManager.CapturePictureLister() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onResult(boolean success) {
                if (listener != null) {
                    listener.onResult(success);
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    @Override
    public void toggleFrontCamera(boolean isFront) {
        this.mUseFront = isFront;
        if (mRealCameraView == null) {
            return;
        }

        // Camera id 1 is treated as front; the XOR is true only when the requested and current
        // facing differ.
        boolean isCurrentFront = mRealCameraView.getCameraId() == 1;
        if (isFront ^ isCurrentFront) {
            switchCamera();
        }
    }

    @Override
    public boolean updateAspectType(AspectType aspectType) {
        // Stored first, so a deferred call still applies this type later from onLayout.
        this.mAspectType = aspectType;

        //因为标准数据在onLayout方法中计算的，这里要尽可能在View的宽高设置之后才执行
        if (mRealCameraView == null || getWidth() <= 0) {
            Log.d(TAG, String.format("updateAspectType but view is not ready"));
            mNeedResetAspect = true;
            return false;
        }

        // Filter, surface size and crop are applied in that order, then exposure returns to 0.5
        // and the focus view is cleared; the method returns true only on this path.
        reInitCameraViewAspect();
        reInitSurfaceSize();
        reInitPictureOutSize();
        mRealCameraView.setExposureCompensation(0.5f);
        mCameraFocusViewManager.clearFocusView();
        return true;
    }

    @Override
    public boolean isCameraRunning() {
        // Reflects what onResume and onPause recorded on the status manager, not a query to the
        // inner camera.
        return mCameraStatusManager != null && mCameraStatusManager.isCameraRunning();
    }

    @Override
    public void setOnCameraPreviewListener(OnCameraPreviewListener mOnCameraPreviewListener) {
        this.mOnCameraPreviewListener = mOnCameraPreviewListener;
    }

    @Override
    public void stopPreview() {
        // The inner view is kept, so a later startPreview resumes it instead of creating a new
        // one.
        onPause();
    }

}
