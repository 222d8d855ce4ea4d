/*
 * Scans codes by feeding live camera preview frames into a decode manager and finishing the screen
 * on the first successful decode. onCreate builds the layout, camera view, decode manager, light
 * sensor and motion detector; onResume calls startPreview, which checks the camera permission and
 * starts the preview, and onPause stops it. Each preview buffer is wrapped in a RawImage and
 * passed to decodeFrame; decodeCallback then either requests the next buffer on a miss or builds a
 * Result, calls handleDecode, vibrates, reports once and stops decoding. Motion readings set
 * isMove, which gates zoom requests, and dark readings can switch the torch on. setConfig writes
 * static detector fields that outlive the activity until reset() runs in onDestroy.
 */
package com.meituan.android.edfu.mbar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.android.edfu.edfucamera.cameraview.EdfuCameraView;
import com.meituan.android.edfu.mbar.R;
import com.meituan.android.edfu.mbar.camera.MbardecodeManager;
import com.meituan.android.edfu.mbar.camera.decode.DecodeCallback;
import com.meituan.android.edfu.mbar.camera.decode.MBarMoveDetector;
import com.meituan.android.edfu.mbar.camera.decode.MBarMoveEventListener;
import com.meituan.android.edfu.mbar.camera.decode.MbarQRProcessor;
import com.meituan.android.edfu.mbar.camera.decode.impl.CallBackResult;
import com.meituan.android.edfu.mbar.camera.decode.impl.MBarParameter;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarDetector;
import com.meituan.android.edfu.mbar.util.BarcodeFormat;
import com.meituan.android.edfu.mbar.util.CvLogRecord;
import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.meituan.android.edfu.mbar.util.DeviceInfoUtils;
import com.meituan.android.edfu.mbar.util.LightSensorManager;
import com.meituan.android.edfu.mbar.util.MBarDynloader;
import com.meituan.android.edfu.mbar.util.MbarCameraUtils;
import com.meituan.android.edfu.mbar.util.MbarConfig;
import com.meituan.android.edfu.mbar.util.Result;
import com.meituan.android.edfu.mbar.util.StatisticsUtil;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;

public class QRScanActivity extends AppCompatActivity {

    /**
     * True while a permission request is outstanding; checkCameraPermission returns false at once
     * while it is set, so repeated onResume calls do not issue a second request. It is cleared on
     * grant or when the settings button is tapped.
     */
    private boolean isRquestingPermission;
    private EdfuCameraView mCameraView;
    private EdfuCameraManager mEdfuCameraController;
    private long mStartTime;
    /**
     * Ensures reportCVResult runs at most once, whether from decode success or from onDestroy; its
     * negation is also passed to every decodeFrame call.
     */
    private boolean mHasReportCV;

    private MbardecodeManager mMbardecodeManager;
    private Result mResult;
    private LightSensorManager mLightSensorManager;
    private ImageView backBtn;
    /**
     * Lets the first-frame timestamp be recorded only once per activity.
     */
    private boolean mFirstFrame;
    private MBarMoveDetector mMBarMoveDetector;
    private MbarCameraUtils mMbarCameraUtils;

    private float mLuxValue;
    private float codeBrightness;
    private TextView tipTextView;
    /**
     * Lets the camera-open time be recorded only the first time the view reports state 1.
     */
    private boolean mHasCameraOpened;
    private boolean mDecodeSuccess;

    /**
     * Per-axis threshold: isMove becomes true only when all three axes exceed 0.5 in magnitude, so
     * a reading of (0.6, 0.7, 0.2) counts as still.
     */
    private float kMotionRate = 0.5f;
    /**
     * Starts true, so zoom requests are ignored until the motion detector reports a still reading.
     */
    private boolean isMove = true;
    private boolean mIsFirstStartDecode;

    /**
     * When false, dark readings no longer switch the torch on; set through setDarkListener.
     */
    private boolean openDarkListener = true;
    private ImageView flashlightBtn;
    private boolean mFlashOn;
    private Rect mFramingRect;
    private ScanAnimView mViewFinderView;

    /**
     * 请求权限时是否应展示理由
     */
    private boolean shouldShowRational;

    /**
     * 配置信息
     */
    private MbarConfig mConfig;

    // 扫描区域
    private static final int MIN_FRAME_WIDTH = 240; // 扫描框要求最小尺寸
    /**
     * Together with the other bounds, these clamp each side computed by
     * findDesiredDimensionInRange.
     */
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 1200; // 扫描框要求最大尺寸
    private static final int MAX_FRAME_HEIGHT = 675;

    ///设置手电识别弱光暗光支持
    private LightSensorManager.OnDeepDarkListener deepDarkListener;

    ///增加光强传感器对应光强值获取
    private LightSensorManager.OnLuxViewDisplay luxDisplay;

    private EdfuCameraView.CameraStateListener mCameraStateListener;

    private DecodeCallback decodeCallback;

    ///默认扫码框
    private static int DEFAULT_VIEW_ID = R.layout.scan_mask;

    /**
     * Listeners are built in the constructor so the fields already exist when onCreate and
     * initCameraView register them.
     */
    public QRScanActivity() {
        deepDarkListener = new LightSensorManager.OnDeepDarkListener() {
            @Override
            public void onDeepDark(boolean isDark) {
                // The torch is switched on only when it is dark, the torch is off and the feature
                // is enabled. The listener is detached only if flashLight reports the torch on;
                // when the preview has not started or there is no torch, it stays attached and
                // retries on the next dark reading.
                if (isDark && !mFlashOn && openDarkListener) {
                    if (flashLight()){
                        mLightSensorManager.setOnDeepDarkListener(null);
                    }
                }
            }
        };
        mFirstFrame = true;
        mLuxValue = 0.0f;
        codeBrightness = 0.0f;
        mIsFirstStartDecode = false;
        luxDisplay = new LightSensorManager.OnLuxViewDisplay() {
            @Override
            public void onLuxView(float lux) {
                mLuxValue = lux;
            }
        };

        mCameraStateListener = new EdfuCameraView.CameraStateListener() {
            @Override
            public void CameraStateChange(int state) {
                // State 1 is treated as the camera opening; later repeats are ignored.
                if (state == 1 && !mHasCameraOpened) {
                    long openTime = System.currentTimeMillis();
                    StatisticsUtil.getInstance().setCameraOpenTime(openTime);
                    mHasCameraOpened = true;
                }
            }
        };
        decodeCallback = new DecodeCallback() {
            @Override
            public void onDecodeSuccess(@NonNull CallBackResult callBackResult) {
                // The format starts as QR_CODE and is overwritten two lines below with the
                // decoder's own format.
                final Result mCodeResult = new Result(callBackResult.result, BarcodeFormat.QR_CODE);
                mCodeResult.isMultiCodeScan = callBackResult.isMulticodeScan;
                mCodeResult.multiCodeResult = callBackResult.multiCodeResult;
                ////图像信息
                mCodeResult.imgHeight = callBackResult.height;
                mCodeResult.imgWidth = callBackResult.width;
                mCodeResult.setCodeformat(callBackResult.format);
                // mResult and mDecodeSuccess are set before reportCVResult runs, so the report
                // records a success together with the decoded text.
                mResult = mCodeResult;
                // By default handleDecode calls finish(); the rest of this callback still runs
                // afterwards.
                handleDecode(mCodeResult);
                scanSuccessAction();
                long successTime = System.currentTimeMillis();
                long costTime = successTime - mStartTime;
                mDecodeSuccess = true;

                if (!mHasReportCV) {
                    mHasReportCV = true;
                    reportCVResult();
                }
                // Stops further callbacks for this session; restart() resumes decoding.
                mMbardecodeManager.stopDecode();
            }

            @Override
            public void onNeedCameraStrategy(MBarParameter mMBarParameter) {
                // Brightness is stored only when both camera helpers exist; callers read it
                // through getCodeBrightness.
                if (mMbarCameraUtils != null
                        && mEdfuCameraController != null) {
                    codeBrightness = mMBarParameter.brightness;
                }
            }

            @Override
            public void onNeedMBarZoom(float scale) {
                // Zoom is applied only while the device is considered still.
                if (!isMove) {
                    mEdfuCameraController.setZoomFactor(scale);
                }
            }

            @Override
            public void onDecodeFail() {
                // Asks the controller for another buffer so decoding continues after a miss.
                mEdfuCameraController.requestFrameWithBuffer();
            }
        };
    }


    private void initCameraView() {

        mCameraView = findViewById(R.id.cameraView);

        // The hint doubles as the privacy token, and it is applied only if setConfig ran before
        // onCreate reached initCameraView.
        if (mConfig != null && !TextUtils.isEmpty(mConfig.getHint())) {
            //自己的SDK传入token
            mCameraView.setPrivacyToken(mConfig.getHint());
        }
        mCameraView.setFacing(EdfuCameraView.FACING_BACK);
        mEdfuCameraController = mCameraView.getCameraController();
        mEdfuCameraController.setOneShotMode(false);
        mCameraView.setCameraDataCallback(new EdfuCameraManager.OnCameraPreviewBufferCallback() {
            @Override
            public void onDataAvailable(byte[] data, int w, int h, int stride, int imageFormat, int orientaion) {

                RawImage frame = new RawImage();
                frame.m_nImgWidth = w;
                frame.m_nImgHeight = h;
                frame.m_jDataObj = data;
                frame.m_nStride = stride;
                frame.m_imageFormat = 1;
                frame.m_nOrientation = orientaion;
                // The last argument stays true until the CV report has been sent.
                mMbardecodeManager.decodeFrame(data, w, h, false, null, frame, !mHasReportCV);

                if (mFirstFrame) {
                    long currTime = System.currentTimeMillis();
                    StatisticsUtil.getInstance().setFirstFrameTime(currTime);
                    mFirstFrame = false;
                }

                // When this flag is set, the next buffer is requested right away rather than
                // waiting for onDecodeFail.
                if (StatisticsUtil.autoRequestFrame) {
                    mEdfuCameraController.requestFrameWithBuffer();
                }

            }
        });

        mCameraView.addCameraStateListener(mCameraStateListener);

    }

    private void initView() {

        // The layout must be set first, because initCameraView and the mask lookups use
        // findViewById.
        setContentView(R.layout.activity_q_r_scan);

        ViewGroup parentView = findViewById(R.id.preview_parent_view);

        // 初始化扫码相机
        initCameraView();


        int id = getMaskViewId();
        // A return of -1 from getMaskViewId means no mask is inflated.
        if (-1 != id) {
            // With a non-null root, View.inflate attaches the mask to parentView and returns that
            // root, so initMaskView still resolves views through the activity.
            View any = View.inflate(this, id, parentView);
            if (any != null) {
                initMaskView(any);
            }
        }

    }

    private void reportCVResult() {
        long cvScanSuccessTime = System.currentTimeMillis();
        long cvScanDuration = cvScanSuccessTime - mStartTime;
        CvLogRecord cvLogRecord = new CvLogRecord();
        // Success needs both the flag and a result, so a call from onDestroy without a decode
        // records false.
        cvLogRecord.setMBarScanSuccess(mDecodeSuccess && mResult != null);
        cvLogRecord.setScanDuration(cvScanDuration);
        cvLogRecord.setDetectSuccess(MbarDetector.detectSuccess);
        if (null != mResult) {
            cvLogRecord.setScanResult(mResult.getText());
        }


        StatisticsUtil.getInstance().reportCvLog(cvLogRecord);
    }

    /**
     * Restores the static detector and ROI values to their defaults, so the next scan screen does
     * not inherit values set by setConfig; it is called at the end of onDestroy.
     */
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

    private void scanSuccessAction() {
        long scanSuccessTime = System.currentTimeMillis();
        long localProcessDuration = scanSuccessTime - mStartTime;
        StatisticsUtil.getInstance().logMetric("mbar_process_alltime_QR", localProcessDuration);

        // With a config whose isAutoFocus is false, vibration is skipped; with no config, the
        // device vibrates for 10 ms and any failure is swallowed.
        if (mConfig != null && !mConfig.isAutoFocus()) {
            return;
        }

        try {
            Object localObject = getSystemService(Context.VIBRATOR_SERVICE);
            ((Vibrator) localObject).vibrate(10);
        } catch (Throwable e) {
        }
    }

    private void setTipViewPosition(Rect mFramingRect) {
        FrameLayout.LayoutParams tipLayoutParams = (FrameLayout.LayoutParams) tipTextView.getLayoutParams();
        // Places the tip 22 dp below the framing rect; at density 3 that is 66 px below its
        // bottom.
        tipLayoutParams.topMargin = mFramingRect.bottom + dp2px(22);
        tipTextView.setLayoutParams(tipLayoutParams);
        tipTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Returns true only when checkPermission returns a positive value. Otherwise it starts a
     * request and returns false, and on a grant the preview is started from the callback instead
     * of by the caller.
     */
    protected boolean checkCameraPermission() {
        if (isRquestingPermission) {
            return false;
        }
        int result;
        String hint = "cv-test";
        if (mConfig != null && !TextUtils.isEmpty(mConfig.getHint())) {
            hint = mConfig.getHint();
        }

        result = Privacy.createPermissionGuard().checkPermission(this, "Camera", hint);
        if (result > 0) {
            return true;
        }
        isRquestingPermission = true;
        // Remembers whether the first check returned something other than -4, for comparison after
        // the user answers.
        shouldShowRational = result != -4;
        Privacy.createPermissionGuard().requestPermission(this, "Camera", hint, new IPermissionMainCallback() {
            @Override
            public void onResult(String s, int granted) {
                if (granted > 0) {
                    long currTime = System.currentTimeMillis();
                    StatisticsUtil.getInstance().getTimeRecord().setStartTime(currTime);
                    isRquestingPermission = false;
                    mCameraView.startPreview();
                    StatisticsUtil.getInstance().logMetric("mbar_camera_permission", System.currentTimeMillis() - mStartTime);
                } else {
                    String permissionToken = "cv-test";
                    if (mConfig != null && !TextUtils.isEmpty(mConfig.getHint())) {
                        permissionToken = mConfig.getHint();
                    }
                    int result;
                    boolean hasPermission;
                    result = Privacy.createPermissionGuard().checkPermission(QRScanActivity.this, "Camera", permissionToken);
                    hasPermission = result != -4;
                    // Closes the screen unless both the first and the second check returned -4;
                    // only in that case does the settings dialog appear.
                    if (shouldShowRational || shouldShowRational != hasPermission) {
                        handleClosePermission();
                        return;
                    }
                    if (!hasPermission) {
                        new AlertDialog.Builder(QRScanActivity.this)
                                .setMessage(R.string.mbar_camera_permission_desc)
                                .setPositiveButton(R.string.mbar_camera_permission_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the flag lets the permission be checked again
                                        // when the user returns from settings and onResume runs.
                                        isRquestingPermission = false;
                                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        localIntent.setData(uri);
                                        startActivity(localIntent);
                                    }
                                }).setNegativeButton(R.string.mbar_camera_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleClosePermission();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleClosePermission();
                            }
                        }).show();
                    }
                }
            }
        });

        return false;
    }


    public int dp2px(int value) {
        float density = getResources().getDisplayMetrics().density;
        // The result is truncated, so 22 dp at density 2.75 gives 60.5, which becomes 60 px.
        return (int) (value * density);
    }


    /**
     * Toggles the torch only when the preview is running and the device has a torch; otherwise
     * nothing changes. In every case the button icon is refreshed and the current state is
     * returned.
     */
    public boolean flashLight() {
        if (mCameraView != null
                && mCameraView.getPreviewStart()
                && mCameraView.getCameraController().isFlashLightSupported()) {
            if (!mFlashOn) {
                mCameraView.setFlash(2);
                if (DeviceInfoUtils.needExposureCompensation()) {
                    // Uses -4, or the device minimum if that is higher; a minimum of -12 gives -4,
                    // and a minimum of -2 gives -2.
                    int exposureCompensation = Math.max(mEdfuCameraController.getMinExposureCompensation(), -4);
                    mEdfuCameraController.setExposureCompensation(exposureCompensation);
                }
                mFlashOn = true;
                MbarCameraUtils.exposureEnabled = true;
            } else {
                mCameraView.setFlash(0);
                mFlashOn = false;
                MbarCameraUtils.exposureEnabled = false;
            }
        }
        if (flashlightBtn != null) {
            flashlightBtn.setImageResource(mFlashOn ? R.drawable.mbar_flashlight_on : R.drawable.mbar_flashlight_off);
        }
        return mFlashOn;
    }

    protected Rect getFramingRect(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        Point screenResolution = new Point();
        // The axes are swapped, so screenResolution.x holds the display height and
        // screenResolution.y the display width.
        screenResolution.x = point.y;
        screenResolution.y = point.x;


        int width = findDesiredDimensionInRange(screenResolution.y, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
        int height = findDesiredDimensionInRange(screenResolution.x, MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
        // 扫描框宽度取两者较小值
        int size = Math.min(width, height);

        // Worked example for a 1080x2340 display: the width is 675, the height 1462 is clamped to
        // 675, so size is 675 and rectHeight is 640. left is (1080-675)/2=202 and top is
        // (2340-640)/2-45=805, giving Rect(202,805,877,1445).
        int rectHeight = size - 35;
        if (rectHeight <= 0) {
            rectHeight = size;
        }

        int leftOffset = (screenResolution.y - size) / 2;
        int topOffset = (screenResolution.x - rectHeight) / 2 - 45;
        // If the 45 px upward shift would reach or pass the top edge, the frame is centred
        // vertically instead.
        if (topOffset <= 0) {
            topOffset = (screenResolution.x - rectHeight) / 2;
        }
        return new Rect(leftOffset, topOffset, leftOffset + size, rectHeight + topOffset);
    }


    protected void initMaskView(View view) {

        // Views are wired only for the default mask; a subclass that returns another layout must
        // wire its own views.
        if (this.getMaskViewId() == DEFAULT_VIEW_ID) {
            mFramingRect = getFramingRect(getApplicationContext());
            mViewFinderView = (ScanAnimView) this.findViewById(R.id.mbar_anim_view);
            mViewFinderView.setRect(mFramingRect);
            mViewFinderView.startAnim();

            //// 闪光灯控制按钮
            flashlightBtn = (ImageView) findViewById(R.id.mbar_flashlight);
            flashlightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashLight();
                }
            });
            //// 提示文字，动态设置位置
            tipTextView = (TextView) findViewById(R.id.mbar_tip);
            setTipViewPosition(mFramingRect);

            backBtn = (ImageView) findViewById(R.id.mbar_icon_back);

            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }
    }

    protected void onBack() {
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mStartTime = System.currentTimeMillis();
        // Keeps the screen awake while the scanner is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        mMBarMoveDetector = new MBarMoveDetector(getApplicationContext());
        mMbardecodeManager = new MbardecodeManager(getApplicationContext(), decodeCallback);
        //增加环境光使用强度检测
        mLightSensorManager = new LightSensorManager(getApplicationContext(), 5.0f);
        mLightSensorManager.setOnDeepDarkListener(deepDarkListener);
        //// 用于分析计算暗光程度，此时尚未拍摄图片
        mLightSensorManager.setOnLuxViewDisplay(luxDisplay);
        mMbarCameraUtils = new MbarCameraUtils();
        MBarDynloader.load(getApplicationContext());
        // Clears isMove only when at least one axis is within 0.5 of zero.
        mMBarMoveDetector.setMoveEventListener(new MBarMoveEventListener() {
            @Override
            public void onChangeSensor(float x, float y, float z) {
                if (Math.abs(x) > kMotionRate && Math.abs(y) > kMotionRate && Math.abs(z) > kMotionRate) {
                    isMove = true;
                } else {
                    isMove = false;
                }
            }
        });

        // Start time is recorded here and again on a permission grant, so the timing then counts
        // from the grant.
        StatisticsUtil.getInstance().setPageActive(true);
        StatisticsUtil.getInstance().getTimeRecord().setStartTime(mStartTime);
    }

    @Override
    protected void onDestroy() {
        // Reports metrics, releases the camera and animation, sends the CV report if no decode
        // sent it, frees the decoder and loader, and finally resets the static detector settings.
        super.onDestroy();
        long scanEndTime = System.currentTimeMillis();
        long pageLifeTime = scanEndTime - mStartTime;

        StatisticsUtil.getInstance().recordPageEnd();
        StatisticsUtil.getInstance().logMetric("mbar_page_alltime", pageLifeTime);
        StatisticsUtil.getInstance().flush();

        if (mCameraView != null) {
            mCameraView.removeCameraStateListener(mCameraStateListener);
        }
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }

        if (mViewFinderView != null) {
            mViewFinderView.stopAnim();
        }
        if (!mHasReportCV) {
            mHasReportCV = true;
            reportCVResult();
        }

        MBarDynloader.loaded = false;
        mMbarCameraUtils = null;
        MBarDynloader.release();
        mMbardecodeManager.release();
        mLightSensorManager.setOnLuxViewDisplay(null);
        if (mMBarMoveDetector != null) {
            mMBarMoveDetector.setMoveEventListener(null);
        }
        StatisticsUtil.getInstance().setPageActive(false);
        reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume pair stopPreview with startPreview, so the camera and sensors run
        // only while the screen is in front.
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    /**
     * Clears the previous result and resumes decoding and motion tracking after a success. With an
     * inverted config, the zoom is set to the reciprocal of the static zoomScale and that scale is
     * reset; a zoomScale of 2 gives setZoomFactor(0.5).
     */
    public void restart() {
        mDecodeSuccess = false;
        mResult = null;
        mMbardecodeManager.startDecode();
        mMBarMoveDetector.start();
        mCameraView.getCameraController().requestFrameWithBuffer();
        if (mConfig != null && mConfig.isInverted()) {
            mEdfuCameraController.setZoomFactor(1 / MbarDetector.zoomScale);
            MbarDetector.zoomScale = 1.0f;
        }
        long currTime = System.currentTimeMillis();
        StatisticsUtil.getInstance().setStartDecodeTime(currTime);
        float costTime = 1.0f;
        StatisticsUtil.getInstance().logMetric("mbar_start_decode", costTime);
    }

    /**
     * A null config is ignored. Each value is forwarded to a setter that writes a static field, so
     * it applies to every scan until reset() runs; the multi-frame count is set only by reset.
     */
    public void setConfig(MbarConfig config) {
        if (config == null) {
            return;
        }
        mConfig = config;
        this.setScanPriority(config.getMinHeight());
        this.setScanFormat(config.getMinWidth());
        this.setDarkListener(config.isTorch());
        this.setScanROI(config.getScanRegion());
        this.setAutoZoomerTrigger(config.isMultiCode());
        this.setMultiCodeScanTrigger(config.isBeep());
        this.setMaxCodeNumber(config.getTimeout());
    }

    public void startPreview() {
        // Guards against a resume that arrives after destruction.
        if (isDestroyed()) return;
        // Decoding starts before the permission check, so the decoder is ready even when the
        // preview is started later from the permission callback.
        mMbardecodeManager.startDecode();
        if (checkCameraPermission()) {
            mCameraView.startPreview();
            if (!mIsFirstStartDecode) {
                mIsFirstStartDecode = true;
                long currTime = System.currentTimeMillis();
                StatisticsUtil.getInstance().setStartDecodeTime(currTime);
                float costTime = 1.0f;
                StatisticsUtil.getInstance().logMetric("mbar_start_decode", costTime);
            }
        }
        // The light sensor starts even while permission is pending.
        mLightSensorManager.start();
        if (mMBarMoveDetector != null) {
            mMBarMoveDetector.start();
        }
    }

    public void stopPreview() {
        if (mMbardecodeManager.isDecoding()) {
            mMbardecodeManager.stopDecode();
        }
        if (mCameraView != null) {
            mCameraView.stopPreview();
            // The light sensor is stopped only when a camera view exists.
            mLightSensorManager.stop();
        }
        if (mMBarMoveDetector != null) {
            mMBarMoveDetector.stop();
        }
    }


    /**
     * 返回根据屏幕大小计算所得的目标扫码框尺寸
     */
    private int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
        // Integer math takes 5/8 of the resolution, then clamps it: 1080 gives 675; 300 gives 187,
        // which is raised to 240.
        int dim = 5 * resolution / 8;
        if (dim < hardMin) {
            return hardMin;
        } else if (dim > hardMax) {
            return hardMax;
        } else {
            return dim;
        }
    }


    /**
     * Sets the crop port.
     *
     * @param rect 需要扫码区域坐标参数
     */
    private  void setScanROI(RectF rect) {
        // A null value clears the region.
        MbarQRProcessor.scanROI = rect;
    }

    /**
     * Sets the trigger of auto zoom feature.
     *
     * @param enable enable - true: enable; false: disable;
     */
    private void setAutoZoomerTrigger(boolean enable) {
        DetectorConfig.logEnabled = enable;
    }

    /**
     * Sets the maximum number of QR codes to be scanned every time.
     *
     * @param number maximum number of codes
     */
    private void setMaxCodeNumber(int number) {
        DetectorConfig.threadCount = number;
    }

    /**
     * Sets the trigger of multi QR-code scan.
     *
     * @param enable true: enable; false: disable; default: false;
     */
    private void setMultiCodeScanTrigger(boolean enable) {
        DetectorConfig.testMode = enable;
    }


    /**
     * Sets the retry number of detect QR.
     *
     * @param number number of frames
     */
    private void setMultiFrameNumber(int number) {
        DetectorConfig.maxRetries = number;
    }


    /**
     * 设置各种格式之间优先级。
     *
     * @param priority 优先级，优先级较高会被优先检测。
     * @deprecated
     */
    @Deprecated
    public void setScanPriority(int priority) {
        DetectorConfig.timeoutSeconds = priority;
    }

    /**
     * 设置扫码格式
     */
    public void setScanFormat(int format) {
        DetectorConfig.retryCount = format;
    }

    /**
     * 动态开启或关闭暗光模式
     *
     * @param enable true：检测到暗光自动开启闪光灯，false：检测到暗光不自动开启闪光灯
     */
    @Deprecated
    public void setDarkListener(boolean enable) {
        openDarkListener = enable;
    }

    /**
     * Latest lux reading from the light sensor; it is 0 before the first reading arrives.
     */
    public float getmLuxValue() {
        return mLuxValue;
    }

    public float getCodeBrightness() {
        return codeBrightness;
    }

    /**
     * Subclasses may return another layout, or -1 to skip the mask.
     */
    protected int getMaskViewId() {
        return DEFAULT_VIEW_ID;
    }

    /**
     * Called when the permission is refused; the default closes the screen.
     */
    protected void handleClosePermission() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives each decoded result; the default only finishes, and subclasses override it to use
     * the result.
     */
    public void handleDecode(Result result) {
        finish();
    }
}
