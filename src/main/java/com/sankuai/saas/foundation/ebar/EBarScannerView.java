/*
 * Hosts a back-facing camera preview inside a FrameLayout and turns its frames into barcode
 * results. Each preview frame goes to EBarDecodeManager. Its callback then does one of three
 * things: it asks for another frame, it zooms while the motion detector reports the device as
 * still, or it hands one Result to the registered IHandleDecodeResult and stops decoding until
 * restart. A light sensor can switch the flash on in deep darkness. Hosts must forward onResume,
 * onPause and onDestroy. Most scan options are static on EBarDecodeManager, so setConfig and the
 * reset in onDestroy change them for every instance.
 */
package com.sankuai.saas.foundation.ebar;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager;
import com.meituan.android.edfu.edfucamera.cameraview.EdfuCameraView;
import com.meituan.android.edfu.mbar.view.EdfuCameraSurface;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.saas.foundation.ebar.decode.CallBackResult;
import com.sankuai.saas.foundation.ebar.decode.DecodeCallback;
import com.sankuai.saas.foundation.ebar.decode.EBarDecodeManager;
import com.sankuai.saas.foundation.ebar.decode.EBarMoveDetector;
import com.sankuai.saas.foundation.ebar.util.EBarLog;
import com.sankuai.saas.foundation.ebar.util.EBarScannerConfig;
import com.sankuai.saas.foundation.ebar.util.HornUtils;
import com.sankuai.saas.foundation.ebar.util.LightSensorManager;
import com.sankuai.saas.foundation.ebar.util.Result;

public class EBarScannerView extends FrameLayout {


    public EBarScannerView(@NonNull Context context) {
        this(context, null);
    }

    public EBarScannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBarScannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void log(String msg) {
        EBarLog.log("EBarDecodeV[" + hashCode() + "]", msg);
    }

    private EdfuCameraManager mCameraController; // 摄像头控制器
    private EdfuCameraView mCameraView;

    /**
     * Per-axis threshold: the device counts as moving only when the absolute reading on all three
     * axes exceeds it.
     */
    private float kMotionRate = 0.5f;

    /**
     * Latch set after the first result is handed out; it suppresses further deliveries until
     * restart clears it.
     */
    private boolean mDecodeSuccess;

    private EBarScannerConfig mConfig;

    private EBarMoveDetector mEBarMoveDetector;
    /**
     * Starts true, so onZoom ignores zoom requests until the detector's first reading reports the
     * device as still.
     */
    private boolean isMove = true;

    private CameraFlashState mCameraFlashState;

    protected EBarDecodeManager mEBarDecodeManager;

    /**
     * Runs from the constructor after field initializers, so decodeCallback and deepDarkListener
     * are already assigned when passed here.
     */
    private void init() {
        initCameraView();

        mEBarMoveDetector = new EBarMoveDetector(getContext().getApplicationContext());
        mEBarDecodeManager = new EBarDecodeManager(getContext().getApplicationContext(), decodeCallback);
        mLightSensorManager = new LightSensorManager(getContext().getApplicationContext(), 5.0F);
        mLightSensorManager.setOnDeepDarkListener(deepDarkListener);
        // Example: a reading of (0.6, 0.2, 0.7) sets isMove to false, because y does not exceed
        // kMotionRate and all three axes must.
        mEBarMoveDetector.setListener((x, y, z) -> {
            // 阈值过滤
            if (Math.abs(x) > kMotionRate && Math.abs(y) > kMotionRate && Math.abs(z) > kMotionRate) {
                isMove = true;
            } else {
                isMove = false;
            }
        });
        mCameraFlashState = new CameraFlashState();
    }

    // 初始化相机
    private void initCameraView() {
        mCameraView = new EdfuCameraSurface(getContext());
        // When reached from the constructor mConfig is still null, so the token is applied later
        // by setConfig.
        if(mConfig != null && !TextUtils.isEmpty(mConfig.getPrivacyToken())){
            mCameraView.setPrivacyToken(mConfig.getPrivacyToken());
        }
        mCameraView.setFacing(EdfuCameraView.FACING_BACK);

        mCameraController = mCameraView.getCameraController();
        // 设置为多图输入
        mCameraController.setOneShotMode(false);

        // Posted so the sizes are read after layout; it runs once and reads mScanROI at run time,
        // so only a region stored before then is included.
        mCameraView.post(() -> {
            if (mCameraView == null || mCameraView.getPreviewer() == null) {
                return;
            }
            int containerWidth = mCameraView.getWidth();
            int containerHeight = mCameraView.getHeight();

            int previewWidth = mCameraView.getPreviewer().getViewWidth();
            int previewHeight = mCameraView.getPreviewer().getViewHeight();

            if (containerWidth <= 0 || containerHeight <= 0 || previewWidth <= 0 || previewHeight <= 0) {
                return;
            }

            // Normalized preview coordinates: a preview larger than the view is centre-cropped, so
            // only its visible part is kept. Example: preview width 1000 in an 800 wide view gives
            // left 100/1000 = 0.1 and right 900/1000 = 0.9.
            RectF scanROI = new RectF(0f, 0f, 1f, 1f);

            if (previewWidth > containerWidth) {
                float left = ((float) previewWidth - containerWidth) / 2 / previewWidth;
                float right = (containerWidth + ((float) previewWidth - containerWidth) / 2) / previewWidth;
                scanROI.left = left;
                scanROI.right = right;
            }
            if (previewHeight > containerHeight) {
                float top = ((float) previewHeight - containerHeight) / 2 / previewHeight;
                float bottom = (containerHeight + ((float) previewHeight - containerHeight) / 2) / previewHeight;
                scanROI.top = top;
                scanROI.bottom = bottom;
            }
            // 如果本身设置了扫描区域，考虑临界情况的处理
            if (mScanROI != null) {
                // Maps the view-relative region into preview fractions. Continuing the example, a
                // configured left of 0.25 adds 0.25*800/1000 = 0.2, giving 0.3, and a right of
                // 0.75 subtracts 0.25*0.8 = 0.2, giving 0.7.
                scanROI.left +=  mScanROI.left *  containerWidth / previewWidth;
                scanROI.top +=  mScanROI.top *  containerHeight / previewHeight;
                scanROI.right -= (1- mScanROI.right ) *  containerWidth / previewWidth;
                scanROI.bottom -= (1- mScanROI.bottom ) *  containerHeight / previewHeight;
            }
            mEBarDecodeManager.setScanROI(scanROI);
        });

        // Called for each frame: records the image size and passes the buffer to the decoder,
        // while the view size is captured on the first frame only. Both sizes feed setFocusArea.
        mCameraView.setCameraDataCallback((data, width, height, orientation, actualWidth, actualHeight) -> {
            mCameraImageWidth = width;
            mCameraImageHeight = height;
            mEBarDecodeManager.decode(data, width, height, orientation, actualWidth, actualHeight);
            if (mFirstFrame) {
                mCameraViewWidth = mCameraView.getWidth();
                mCameraViewHeight = mCameraView.getHeight();
                mFirstFrame = false;
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mCameraView, layoutParams);
    }

    private boolean mFlashOn;

    /**
     * Toggles the flash only while the preview runs and the device supports flash; otherwise the
     * state is unchanged. In either case the current state is reported to the handler and
     * returned.
     */
    public boolean flashLight() {
        if (mCameraView != null && mCameraView.getPreviewStart() && mCameraView.getCameraController()
                .isFlashLightSupported()) {
            if (!mFlashOn) {
                mCameraView.setFlash(2);
                // Math.max keeps -4 within the device range: with a minimum of -2 the value set is
                // -2.
                if (HornUtils.checkDeviceExposure()) {
                    // 点亮闪光灯的情况下把曝光补偿值下调到4档
                    mCameraController.setExposureCompensation(Math.max(mCameraController.getMinExposureCompensation(), -4));
                }
                mFlashOn = true;
            } else {
                mCameraView.setFlash(0);
                mFlashOn = false;
            }
        }
        mCameraFlashState.setFlashOn(mFlashOn);
        if (mHandleDecodeResult != null) {
            mHandleDecodeResult.handleCameraState(mCameraFlashState);
        }
        return mFlashOn;
    }

    /**
     * Defaults used by setFocusArea until the first frame replaces them.
     */
    private int mCameraImageWidth = 720;
    private int mCameraImageHeight = 1280;
    private int mCameraViewWidth = 720;
    private int mCameraViewHeight = 1280;
    private boolean mFirstFrame = true;

    private IHandleDecodeResult mHandleDecodeResult;

    private RectF mScanROI;

    public String[] getDecoderNames() {
        if (mEBarDecodeManager != null) {
            return mEBarDecodeManager.getDecoderNames();
        }
        return null;
    }

    /**
     * Releases the camera, sensors and decoder, then resets the static decoder settings to
     * defaults so they do not carry over to the next scanner view.
     */
    public void onDestroy(){
        EBarLog.flushLogs();
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }
        mLightSensorManager.setOnLuxViewDisplay(null);
        if (mEBarMoveDetector != null) {
            mEBarMoveDetector.setListener(null);
        }
        if (mEBarDecodeManager != null) {
            mEBarDecodeManager.release();
        }
        reset();
    }

    // 请在onPause中调用此函数
    public void onPause(){
        if (mEBarDecodeManager != null) {
            mEBarDecodeManager.stopDecode();
        }

        if (mCameraView != null) {
            mCameraView.stopPreview();
            mLightSensorManager.stop();
        }
        if (mEBarMoveDetector != null) {
            mEBarMoveDetector.onPause();
        }
    }

    // 请在onResume中调用此函数
    public void onResume(){
        mEBarDecodeManager.startDecode();

        // Fallback token used for the permission check when the config carries none.
        String privacyToken = "cv-test";
        if(mConfig != null && !TextUtils.isEmpty(mConfig.getPrivacyToken())){
            privacyToken = mConfig.getPrivacyToken();
        }
        // The preview starts only when the guard returns a positive value. Decoding and sensors
        // start regardless, so without permission no frames arrive.
        if(Privacy.createPermissionGuard().checkPermission(getContext(), "Camera", privacyToken) > 0) {
            mCameraView.startPreview();
        }
        mLightSensorManager.start();
        if (mEBarMoveDetector != null) {
            mEBarMoveDetector.onResume();
        }
    }

    // 恢复启动，即一次解码完成之后，重启解码
    public void restart(){
        // Clearing the latch lets the next result reach the handler. A frame is requested here
        // because onDecodeSuccess does not ask for one.
        mDecodeSuccess = false;
        mEBarDecodeManager.startDecode();
        mEBarMoveDetector.onResume();
        mCameraView.getCameraController().requestFrameWithBuffer();
        if (mConfig != null && mConfig.getZoomRestore()) {
            // Passes the reciprocal of the static finalZoomRate (2 gives 0.5), then resets it to
            // 1.
            mCameraController.setZoomFactor(1 / EBarDecodeManager.finalZoomRate);
            EBarDecodeManager.finalZoomRate = 1;
        }
    }

    public void setConfig(EBarScannerConfig config) {
        // A null config is ignored and leaves earlier settings in place.
        if (config == null) {
            return;
        }
        mConfig = config;
        setScanPriority(config.getScanPriority());
        setScanFormat(config.getScanFormat());
        setDarkListener(config.isOpenDarkListener());
        setScanROI(config.getScanROI());
        setAutoZoomerTrigger(config.getAutoZoomerTrigger());
        setMultiCodeScanTrigger(config.getMultiCodeScanTrigger());
        setMultiFrameNumber(config.getMultiFrameNumber());
        setMaxCodeNumber(config.getMaxCodeNumber());

        if(!TextUtils.isEmpty(mConfig.getPrivacyToken()) && mCameraView != null){
            mCameraView.setPrivacyToken(mConfig.getPrivacyToken());
        }
    }

    private void setScanROI(RectF scanROI) {
        // Null clears the decoder's region at once. A non-null region is only stored; the runnable
        // posted in initCameraView rescales it to the cropped preview.
        if (scanROI == null) {
            mEBarDecodeManager.setScanROI(null);
            return;
        } else {
            // 延时设置，这样可以解决不同比例的ROI的适配
            mScanROI = scanROI;
        }
    }

    // 重置
    private void reset() {
        setScanPriority(0);
        setScanFormat(0);
        setDarkListener(true);
        setScanROI(null);
        setAutoZoomerTrigger(false);
        setMultiCodeScanTrigger(false);
        setMaxCodeNumber(1);
        setMultiFrameNumber(3);
    }

    // 设置自动变焦
    private void setAutoZoomerTrigger(boolean isOpen) {
        EBarDecodeManager.setAutoZoomerTrigger(isOpen);
    }

    // 设置扫描类型
    public void setScanFormat(int type) {
        EBarDecodeManager.setScanFormat(type);
    }

    /**
     * Gates the automatic flash in deepDarkListener; it is false until a config or reset sets it.
     */
    private boolean openDarkListener = false;

    // 已废弃
    @Deprecated
    private void setDarkListener(boolean isOpen) {
        openDarkListener = isOpen;
    }

    // 设置扫描优先级
    @Deprecated
    public void setScanPriority(int priority) {
        EBarDecodeManager.setScanPriority(priority);
    }

    // 设置多码识别触发
    private void setMultiCodeScanTrigger(boolean isOpen) {
        EBarDecodeManager.setMultiCodeScanTrigger(isOpen);
    }

    // 设置多帧校验数量
    private void setMultiFrameNumber(int number) {
        EBarDecodeManager.setMultiFrameNumber(number);
    }

    // 设置多码识别最大数量
    private void setMaxCodeNumber(int codeNumber) {
        EBarDecodeManager.setMaxCodeNumber(codeNumber);
    }

    public void setOnHandleScanResult(IHandleDecodeResult handler) {
        mHandleDecodeResult = handler;
    }

    public interface IHandleDecodeResult {
        void handleDecode(Result result);

        void handleCameraState(CameraFlashState cameraFlashState);
    }

    // 暗场检测
    private LightSensorManager mLightSensorManager;

    /**
     * Turns the flash on when the sensor reports deep darkness, the flash is off and the option is
     * enabled. On success it unregisters itself, so later darkness does not toggle it again.
     */
    private final LightSensorManager.OnDeepDarkListener deepDarkListener = isDeepDark -> {
        if (isDeepDark && !mFlashOn && openDarkListener) {
            if (flashLight()) {
                mLightSensorManager.setOnDeepDarkListener(null);
            }
        }
    };

    /**
     * A failure requests the next frame, so decoding continues frame by frame; a success stops
     * decoding until restart.
     */
    private final DecodeCallback decodeCallback = new DecodeCallback() {

        // 调整焦距
        @Override
        public void onZoom(float zoomRate) {
            // 只有没有在移动的时候，才去调整焦距
            if (!isMove) {
                // Zoom requests that arrive while the device is moving are dropped, not queued.
                mCameraController.setZoomFactor(zoomRate);
            }
        }

        @Override
        public void onDecodeFail() {
            // 继续请求下一帧
            mCameraController.requestFrameWithBuffer();
        }

        /**
         * 注意使用多码识别也回调这里，这里为兼容处理
         * 区分多码识别使用判断isMultiCodeScan的值
         */
        @Override
        public void onDecodeSuccess(@NonNull CallBackResult data) {
            log("onDecodeSuccess:code=" + data.result);
            Result res = new Result(data.result);
            res.setCodeFormat(data.format);
            res.isMultiCodeScan = data.isMulticodeScan;
            res.multiCodeResult = data.multiCodeResult;
            res.imgHeight = data.height;
            res.imgWidth = data.width;
            res.imgRotation = data.rotation;
            res.decoderName = data.decoderName;
            // Only the first success after start or restart reaches the handler. Decoding stops on
            // every success and no frame is requested, so scanning halts until restart.
            if (!mDecodeSuccess) {
                if (mHandleDecodeResult != null) {
                    mHandleDecodeResult.handleDecode(res);
                }
                mDecodeSuccess = true;
            }
            mEBarDecodeManager.stopDecode();
        }
    };

    /**
     * 设置相机焦点
     * point为相对于相机View的位置，会换算为相机图像中的坐标
     * 注意，这里的view的长宽可能并不等于camera image的长宽
     *
     * @param point 要获取聚焦的点
     */
    public void setFocusArea(Point point, boolean doOnce) {
        // 尺寸异常时不设置对焦区域
        if (mCameraViewWidth <= 0 || mCameraViewHeight <= 0 || mCameraImageWidth <= 0 || mCameraImageHeight <= 0) {
            return;
        }
        // Points outside the view are ignored, as is any point while there is no controller.
        if (mCameraController == null || point == null || point.x < 0 || point.y < 0 || point.x > mCameraViewWidth || point.y > mCameraViewHeight) {
            return;
        }
        // Maps view coordinates to image coordinates, with x mirrored. Example: view 1080x1920,
        // image 720x1280, point (270, 960) gives x = 810/1080*720 = 540 and y = 960/1920*1280 =
        // 640. The caller's Point is overwritten with these values.
        point.x = (int) (((float)(mCameraViewWidth - point.x)) / mCameraViewWidth * mCameraImageWidth);
        point.y = (int) (((float) point.y) / mCameraViewHeight * mCameraImageHeight);
        mCameraController.setOpenFocusArea(true);
        mCameraController.setFocusArea(point.x, point.y, mCameraImageWidth, mCameraImageHeight, doOnce);
    }
}
