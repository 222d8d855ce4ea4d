/*
 * Drives one Android camera through the Camera2 API, delivering preview to a SurfaceTexture and
 * YUV frames to a callback, and handling stills, flash, touch focus, exposure and digital zoom.
 * openCamera2 opens the device on a background HandlerThread; onOpened runs setupImageReaders,
 * which picks a size, creates the YUV and JPEG readers and calls createPreviewSession, whose
 * onConfigured moves to CAMERA_PREVIEW and submits the first repeating request through
 * updatePreview. A one-permit semaphore keeps an open in flight and closeCamera from overlapping.
 * Capture results on the background thread advance captureState, a small state machine for still
 * capture, auto flash and touch focus. setPreviewTexture must come before openCamera, and most
 * public calls act only in CAMERA_PREVIEW.
 */
package com.dianping.video.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.monitor.MonitorServiceProxy;
import com.dianping.video.util.BitmapUtil;
import com.dianping.video.util.CameraConfig;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.GyroscopeSensorHelper;
import com.meituan.android.privacy.interfaces.MtCameraManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 控制器，基于 Camera2 API 实现，仅在 API 23 及以上使用。
 * <p>
 * 负责打开/关闭相机、预览、拍照、闪光灯、触摸对焦、曝光补偿、变焦以及预览帧回调。
 * <p>
 * 相机状态：CLOSED(0) → OPENING(1) → OPENED(2) → PREVIEW(3)，出错时为 ERROR(4)。
 */
@RequiresApi(api = 23)
public class Camera2Controller implements ICameraController {
    private static final String LOG_TAG = "Camera2Loader";

    // ===================== 拍照/对焦状态机 =====================

    private static final int MODE_IDLE = 0;           // 空闲
    /**
     * takePicture enters this mode; previewCaptureCallback then leaves it for MODE_PRECAPTURE or
     * MODE_PICTURE_TAKEN, or calls triggerPrecapture.
     */
    private static final int MODE_AF_TRIGGER = 1;     // 拍照前等待对焦/测光
    /**
     * Entered only by startRecord with flash mode 2; it returns to MODE_IDLE through openFlash or
     * after waiting more than MAX_WAIT_FRAME_COUNT results.
     */
    private static final int MODE_AUTO_FLASH = 2;     // 自动闪光判断中
    /**
     * Entered from MODE_AF_TRIGGER with flash off when focus has locked but AE has not yet
     * converged.
     */
    private static final int MODE_PRECAPTURE = 3;     // 等待 AE 预捕获结束
    /**
     * previewCaptureCallback ignores results in this mode, so further frames cannot start a second
     * capture; unlockFocus returns to MODE_IDLE.
     */
    private static final int MODE_PICTURE_TAKEN = 4;  // 已发起拍照
    /**
     * Set by focusAtPoint; focusCaptureCallback acts only in this mode, and focusAtPoint and
     * setExposureCompensation refuse to run until it returns to MODE_IDLE.
     */
    private static final int MODE_TOUCH_FOCUS = 5;    // 触摸对焦中

    // ===================== 相机状态 =====================

    private static final int CAMERA_CLOSED = 0;
    /**
     * The state moves forward through openCamera2, onOpened and onConfigured. closeCamera and the
     * close of the current session set CAMERA_CLOSED. Most public operations act only in CAMERA_PREVIEW.
     */
    private static final int CAMERA_OPENING = 1;
    /**
     * Set in onOpened; startPreview and createPreviewSession act only from this state.
     */
    private static final int CAMERA_OPENED = 2;
    /**
     * Set in onConfigured once the capture session is stored.
     */
    private static final int CAMERA_PREVIEW = 3;
    /**
     * Reached from open failures, disconnects, device errors, failed session configuration and an
     * interrupted close; openCamera2 may start again from here as well as from CAMERA_CLOSED.
     */
    private static final int CAMERA_ERROR = 4;

    /** 重置对焦的消息 */
    private static final int MSG_RESET_FOCUS = 1;

    // 相机打开/预览失败的错误码
    private static final int ERROR_CAMERA_DISCONNECTED = 10001;
    /**
     * Reported for device onError and for exceptions while building the preview session; the
     * disconnect code is also reused when session configuration fails.
     */
    private static final int ERROR_CAMERA_OPEN_FAILED = 10002;
    /**
     * Reported when openCamera2 itself throws, which includes the 2500 ms lock timeout and any
     * failure reading characteristics.
     */
    private static final int ERROR_CAMERA_OPEN_EXCEPTION = 10003;

    /** 触摸对焦完成后重置对焦的延迟（毫秒） */
    private static final int FOCUS_RESET_DELAY_MS = 3000;

    /**
     * Values returned by getCameraId; they are not LENS_FACING values, since cameraFacing 0 maps
     * to FACING_FRONT here.
     */
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    /** 相机断开连接的错误码 */
    public static final int ERROR_CODE_DISCONNECTED = 10001;
    /** 相机打开失败的错误码 */
    public static final int ERROR_CODE_OPEN_FAILED = 10002;

    /** 状态机中等待的最大帧数 */
    public static final int MAX_WAIT_FRAME_COUNT = 10;

    // ===================== 实例字段 =====================

    /** 相机管理器 */
    private MtCameraManager cameraManager;
    /** 当前相机的 ID */
    private String cameraId;
    /** 相机特性信息 */
    private CameraCharacteristics characteristics;
    /** 上下文，需为 Activity */
    private Context context;

    /** 相机打开的起始时间，用于埋点 */
    private long openStartTime;
    /** 回调接口引用 */
    private OnCameraCallBack callback;

    /** 当前镜头朝向（CameraCharacteristics.LENS_FACING 取值），默认 1 */
    private int cameraFacing = 1;
    /** 相机是否支持闪光灯 */
    private boolean hasFlash;

    /** 目标预览宽度 */
    private int targetWidth = 1280;
    /** 目标预览高度 */
    private int targetHeight = 720;
    /** 目标宽高比 */
    private float targetAspectRatio = 16f / 9f;
    /** 实际使用的预览宽度 */
    private int previewWidth = 1280;
    /** 实际使用的预览高度 */
    private int previewHeight = 720;
    /** 当前缩放系数，范围 0~1 */
    private float zoom;

    /** 默认裁剪区域（打开相机后为整个感光区域） */
    private Rect defaultCropRegion = new Rect(0, 0, 1, 1);

    /** 拍照/对焦状态机的当前状态 */
    private int captureState = MODE_IDLE;

    /** CameraDevice 打开关闭的互斥锁 */
    private Semaphore cameraLock = new Semaphore(1);

    /** 闪光灯模式：0=关闭，1=常亮，2=自动 */
    private int shootMode = 0;

    /** 状态机等待的帧计数 */
    private int frameCounter = 0;

    /** 预览请求构造器 */
    private CaptureRequest.Builder previewRequestBuilder;

    /** 拍照请求构造器 */
    private CaptureRequest.Builder stillRequestBuilder;
    /** 预览输出的 SurfaceTexture */
    private SurfaceTexture surfaceTexture;

    /** 已打开的相机设备 */
    private CameraDevice cameraDevice;
    /** 捕获会话 */
    private volatile CameraCaptureSession captureSession;
    /** 当前预览请求 */
    private CaptureRequest previewRequest;

    /** 为 1 时预览请求使用 TEMPLATE_RECORD，否则使用 TEMPLATE_PREVIEW */
    private int templateType = 0;

    /** 相机后台线程 */
    private HandlerThread backgroundThread;

    /** 后台线程的 Handler */
    private Handler backgroundHandler;

    /** 触摸对焦后是否保持对焦，不自动重置 */
    private boolean keepFocus = false;

    /** 记录相机参数配置 */
    private com.dianping.video.util.CameraConfig cameraConfig = new com.dianping.video.util.CameraConfig();

    /** 是否正在保存配置 */
    private boolean isSavingConfig;
    /** JPEG 拍照输出 */
    private ImageReader jpegReader;

    /** YUV 预览帧输出 */
    private ImageReader frameReader;

    /** 是否已上报第一帧 */
    private boolean firstFrameReported = false;

    /** 当前相机状态 */
    private volatile int cameraState = 0;

    /** 陀螺仪检测器 */
    private GyroscopeSensorHelper gyroHelper;
    /** 对焦后是否检测到手机移动 */
    private boolean focusResetPending = false;
    /** 重置焦点的 Handler */
    private Handler focusResetHandler = new Handler() {
        // Handles MSG_RESET_FOCUS, posted by focusCaptureCallback when keepFocus is false. The
        // handler was built with the no-argument constructor, so this runs on the looper of the
        // thread that constructed the controller.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESET_FOCUS) {
                if (gyroHelper == null) {
                    // 没有陀螺仪时直接重置
                    resetFocusAndExposure();
                } else {
                    // 有陀螺仪时，等手机移动后再重置焦点
                    focusResetPending = false;
                    // The reset waits for two gyroscope events in order: a movement level of at
                    // least 1 sets focusResetPending, and only a later stop of movement restores
                    // continuous focus and exposure.
                    gyroHelper.addCallback("focus", new GyroscopeSensorHelper.MovementDetectCallback() {
                        @Override
                        public void onMovementStopped() {
                            // A stop reported before any movement of level 1 or more does nothing,
                            // so a phone kept still keeps the touched focus.
                            if (focusResetPending) {
                                resetFocusAndExposure();
                                if (gyroHelper != null) {
                                    // Removing the "focus" callback after the reset makes it fire
                                    // once; focusAtPoint and unlockFocus also remove it to drop a
                                    // pending reset.
                                    gyroHelper.removeCallback("focus");
                                }
                            }
                        }

                        @Override
                        public void onMovementLevelChanged(int status) {
                            if (status >= 1) {
                                focusResetPending = true;
                            }
                        }
                    });
                }
            }
        }
    };

    /** 相机设备的状态回调 */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Only a disconnect during opening returns the permit taken in openCamera2 and ends
            // the open attempt; after onOpened the permit has already been returned.
            // 仅处理打开过程中的断开
            if (cameraState == CAMERA_OPENING) {
                cameraLock.release();
                cameraState = CAMERA_ERROR;
                // The last value is the milliseconds since openCamera2 stamped openStartTime.
                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2open", ERROR_CAMERA_DISCONNECTED, 0, 0, (int) (System.currentTimeMillis() - openStartTime));
                notifyInitState(ERROR_CAMERA_DISCONNECTED);
                cameraDevice.close();
                Camera2Controller.this.cameraDevice = null;
                // Ends the background thread because no open remains in progress; the next
                // openCamera2 starts a new one.
                releaseBackgroundThread();
            }
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            // Unlike onDisconnected this handles errors in any state. The permit is returned only
            // while opening, because onOpened has already released it otherwise, yet the state
            // becomes CAMERA_ERROR and the thread ends even during preview.
            if (cameraState == CAMERA_OPENING) {
                cameraLock.release();
            }
            cameraState = CAMERA_ERROR;
            MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2open", ERROR_CAMERA_OPEN_FAILED, 0, 0, (int) (System.currentTimeMillis() - openStartTime));
            notifyInitState(ERROR_CAMERA_OPEN_FAILED);
            cameraDevice.close();
            Camera2Controller.this.cameraDevice = null;
            releaseBackgroundThread();
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "open camera is failed , error type is " + error);
        }

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // Success is reported with code 200 even when the device is then closed in the else
            // branch.
            MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2open", 200, 0, 0, (int) (System.currentTimeMillis() - openStartTime));
            // 只有在打开过程中才切换到 OPENED 状态
            if (cameraState == CAMERA_OPENING) {
                // Only an open still wanted reaches this branch; closeCamera sets CAMERA_CLOSED
                // first, so a device that opens after a close is shut at once below.
                cameraState = CAMERA_OPENED;
                Camera2Controller.this.cameraDevice = cameraDevice;
                // setupImageReaders ends by calling createPreviewSession, so preview starts
                // without a call to startPreview.
                setupImageReaders();
            } else {
                cameraDevice.close();
            }
            // Releasing in both branches ends the hold openCamera2 took, unblocking a closeCamera
            // or a new open waiting on the semaphore.
            cameraLock.release();
        }
    };

    /** 拍照流程的捕获回调，按 captureState 推进状态机 */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        // Runs for every completed frame of the still-template repeating request from takePicture
        // and of the auto-flash request from startRecord, on the background thread.
        private void handleResult(CaptureResult result) {
            switch (captureState) {
                case MODE_AF_TRIGGER: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    Integer exposureState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Integer isoValue = result.get(CaptureResult.SENSOR_SENSITIVITY);

                    // In auto flash, a known AE state other than FLASH_REQUIRED, with flash
                    // hardware or an ISO unknown or at most autoFlashISO, counts as no flash
                    // needed. frameCounter starts at 0 and is tested before it grows, so results
                    // one to eleven only wait and the twelfth captures without flash; any other
                    // result calls triggerPrecapture.
                    if (shootMode == 2) {
                        // 自动闪光：需要闪光或 ISO 过高时触发预捕获
                        if (exposureState != null && exposureState != CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                                && (hasFlash || isoValue == null || isoValue <= CameraConfig.autoFlashISO)) {
                            if (frameCounter > MAX_WAIT_FRAME_COUNT) {
                                captureState = MODE_PICTURE_TAKEN;
                                captureStillPicture(false);
                            }
                            frameCounter++;
                        } else {
                            triggerPrecapture();
                        }
                    } else if (shootMode == 1) {
                        // With flash always on, precapture starts when AE is unknown or asks for
                        // flash, or at the latest on the twelfth result.
                        if (exposureState == null || CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED == exposureState) {
                            triggerPrecapture();
                        }
                        if (frameCounter > MAX_WAIT_FRAME_COUNT) {
                            triggerPrecapture();
                        }
                        frameCounter++;
                    } else if (afState == null) {
                        captureState = MODE_PICTURE_TAKEN;
                        captureStillPicture(false);
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED != afState
                            && CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED != afState) {
                        captureState = MODE_PICTURE_TAKEN;
                        captureStillPicture(false);
                    } else if (exposureState != null && exposureState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        captureState = MODE_PRECAPTURE;
                    } else {
                        captureState = MODE_PICTURE_TAKEN;
                        captureStillPicture(false);
                    }
                    break;
                }
                case MODE_AUTO_FLASH: {
                    Integer exposureState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Integer isoValue = result.get(CaptureResult.SENSOR_SENSITIVITY);
                    // Since && binds tighter than ||, flash is needed when AE reports
                    // FLASH_REQUIRED, or when the device has no flash and the reported ISO exceeds
                    // autoFlashISO.
                    if (exposureState != null && exposureState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                            || !hasFlash && isoValue != null && isoValue > CameraConfig.autoFlashISO) {
                        captureState = MODE_IDLE;
                        openFlash();
                    } else {
                        // When no flash is needed by the twelfth result, the mode falls back to
                        // idle and recording continues without flash.
                        if (frameCounter > MAX_WAIT_FRAME_COUNT) {
                            captureState = MODE_IDLE;
                        }
                        frameCounter++;
                    }
                    break;
                }
                case MODE_PRECAPTURE: {
                    Integer exposureState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // frameCounter is not reset on entry from MODE_AF_TRIGGER, so frames already
                    // waited there count toward this limit too.
                    if (exposureState == null || exposureState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                            || frameCounter > MAX_WAIT_FRAME_COUNT) {
                        captureState = MODE_PICTURE_TAKEN;
                        captureStillPicture(false);
                    }
                    frameCounter++;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // Requests using this callback pass backgroundHandler, so every call runs on the
            // camera background thread.
            handleResult(result);
        }
    };

    /** 触摸对焦的捕获回调 */
    private CameraCaptureSession.CaptureCallback focusCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        // Ignores frames until AF reaches a locked state, whether focused or not; a state of
        // CAMERA_PREVIEW is also required because the session and builder are replaced on close.
        private void handleResult(CaptureResult result) {
            if (captureState != MODE_TOUCH_FOCUS) {
                return;
            }
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                return;
            }

            if (cameraState != CAMERA_PREVIEW) {
                return;
            }

            // 移除待执行的对焦重置消息
            focusResetHandler.removeMessages(MSG_RESET_FOCUS);

            // On lock the reset timer is armed unless keepFocus, and the repeating request is
            // replaced with one that has no callback, which ends this handler's stream of results.
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                    || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                // Replaces START so the requests built from this builder afterwards do not begin a
                // new AF scan each frame.
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                // 延时重置焦点
                if (!keepFocus) {
                    focusResetHandler.sendEmptyMessageDelayed(MSG_RESET_FOCUS, FOCUS_RESET_DELAY_MS);
                }
                previewRequest = previewRequestBuilder.build();
                captureState = MODE_IDLE;
                // Any Throwable here is only logged; captureState is already MODE_IDLE, so another
                // touch can still start focusing.
                try {
                    captureSession.stopRepeating();
                    captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                } catch (Throwable e) {
                    String errMsg = CommonUtil.stackTraceToString(e);
                    CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "setRepeatingRequest failed, errMsg: " + errMsg);
                }
            }
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            handleResult(result);
        }
    };

    // ===================== 公共方法 =====================

    /**
     * 创建 Camera2Controller 实例。
     *
     * @param context    Activity 上下文
     * @param businessId 业务标识，用于创建相机管理器
     */
    public Camera2Controller(Context context, String businessId) {
        // context must be an Activity: getImageOrientation and notifyCaptureFailed cast it to read
        // display rotation and post to the UI thread.
        this.context = context;
        this.cameraManager = Privacy.createCameraManager(context, businessId);
    }

    /**
     * 将触摸坐标转换为传感器坐标并触发对焦和测光。
     *
     * @param event    触摸事件
     * @param width    预览视图宽度
     * @param height   预览视图高度
     * @param keep     true = 对焦后保持，false = 对焦后延时重置
     */
    @Override
    public void focusAtPoint(MotionEvent event, int width, int height, boolean keep) {
        // Runs only in preview with the state machine idle, so a touch during a still capture or
        // an earlier focus is dropped.
        if (cameraState != CAMERA_PREVIEW || captureState != MODE_IDLE) {
            return;
        }
        cameraConfig.setFocusOn = true;
        double x = event.getX();
        double y = event.getY();

        // When the image is rotated a quarter turn, width and height swap so the raw size matches
        // the view's orientation.
        int rawWidth = previewWidth;
        int rawHeight = previewHeight;
        if (90 == getImageOrientation() || 270 == getImageOrientation()) {
            rawWidth = previewHeight;
            rawHeight = previewWidth;
        }

        // 视图坐标转换为预览坐标
        double viewOffsetX;
        double viewOffsetY;
        double viewScale;
        // Maps the view to the preview as a centre crop: the side that fills the view sets the
        // scale and the other side is trimmed equally. Raw 720x1280 in a 1080x1800 view gives
        // scale 1.5 and offsetY (1280 - 1200) / 2 = 40, so a touch at (540, 900) becomes (360,
        // 640).
        if (rawHeight * width > rawWidth * height) {
            viewScale = width * 1.0 / rawWidth;
            viewOffsetY = (rawHeight - height / viewScale) / 2.0;
            viewOffsetX = 0.0;
        } else {
            viewScale = height * 1.0 / rawHeight;
            viewOffsetX = (rawWidth - width / viewScale) / 2.0;
            viewOffsetY = 0.0;
        }

        double stretchX = x / viewScale + viewOffsetX;
        double stretchY = y / viewScale + viewOffsetY;
        // Turns the point back into unrotated preview axes. Continuing the example at 90 degrees
        // with a 1280x720 preview, (360, 640) becomes (640, 720 - 360 = 360), the preview centre.
        if (90 == getImageOrientation()) {
            double temp = previewHeight - stretchX;
            stretchX = stretchY;
            stretchY = temp;
        } else if (270 == getImageOrientation()) {
            double temp = previewWidth - stretchY;
            stretchY = stretchX;
            stretchX = temp;
        }

        // 当前裁剪区域，为空时使用默认区域
        Rect activeArray = previewRequest.get(CaptureRequest.SCALER_CROP_REGION);
        if (activeArray == null) {
            activeArray = defaultCropRegion;
        }
        int cropWidth = activeArray.width();
        int cropHeight = activeArray.height();
        double originalOffsetX = 0;
        double originalOffsetY = 0;
        double adjustScale;

        // 预览坐标转换为裁剪区域坐标
        if (previewHeight * cropWidth > previewWidth * cropHeight) {
            adjustScale = cropHeight * 1.0 / previewHeight;
            originalOffsetX = (cropWidth - previewWidth * adjustScale) / 2.0;
        } else {
            adjustScale = cropWidth * 1.0 / previewWidth;
            originalOffsetY = (cropHeight - previewHeight * adjustScale) / 2.0;
        }

        double dstX = (stretchX * adjustScale + originalOffsetX) + activeArray.left;
        double dstY = (stretchY * adjustScale + originalOffsetY) + activeArray.top;

        // 以触摸点为中心的对焦区域
        Rect focusRegion = new Rect();
        // Builds a box spanning 10% of the crop width and height around the point, clamped to
        // the bounds of the crop region. Around (2000, 1500) in a 4000x3000 crop at the origin,
        // this gives left 1800, right 2200, top 1350 and bottom 1650.
        focusRegion.left = clamp((int) (dstX - activeArray.width() * 0.05), activeArray.left, activeArray.right);
        focusRegion.right = clamp((int) (dstX + activeArray.width() * 0.05), activeArray.left, activeArray.right);
        focusRegion.top = clamp((int) (dstY - activeArray.height() * 0.05), activeArray.top, activeArray.bottom);
        focusRegion.bottom = clamp((int) (dstY + 0.05 * activeArray.height()), activeArray.top, activeArray.bottom);

        // METERING_WEIGHT_MAX is 1000, so the integer arithmetic gives weight 600; AF and AE both
        // meter on the same rectangle.
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(focusRegion, MeteringRectangle.METERING_WEIGHT_MAX / 100 * 60)});
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(focusRegion, MeteringRectangle.METERING_WEIGHT_MAX / 100 * 60)});

        // AUTO AF with a START trigger makes the lens run a single scan on the region;
        // focusCaptureCallback watches for it to lock.
        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        previewRequest = previewRequestBuilder.build();

        // Cancelling the gyroscope callback and the timed message stops a reset left from an
        // earlier touch from undoing this focus.
        captureState = MODE_TOUCH_FOCUS;
        keepFocus = keep;
        if (gyroHelper != null) {
            gyroHelper.removeCallback("focus");
        }
        focusResetHandler.removeMessages(MSG_RESET_FOCUS);
        try {
            captureSession.stopRepeating();
            // The trigger stays on every repeated frame until focusCaptureCallback replaces it
            // with CANCEL after lock.
            captureSession.setRepeatingRequest(previewRequest, focusCaptureCallback, backgroundHandler);
        } catch (Exception e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "focusOnTouch , setRepeatingRequest failed, " + errMsg);
        }
    }

    /**
     * 将当前记录的降噪、锐化、防抖参数应用到预览，并重新记录相机配置。
     */
    public void restorePreviewSettings() {
        // Applies the CameraConfig.current* values, skipping any that are null, instead of the
        // defaults that updatePreview uses.
        if (this.cameraState != CAMERA_PREVIEW) {
            return;
        }
        try {
            // The flag makes only the first completed result replace the recorded configuration.
            isSavingConfig = true;
            captureSession.stopRepeating();
            if (CameraConfig.currentNoiseMode != null) {
                previewRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CameraConfig.currentNoiseMode);
            }
            if (CameraConfig.currentEdgeMode != null) {
                previewRequestBuilder.set(CaptureRequest.EDGE_MODE, CameraConfig.currentEdgeMode);
            }
            if (CameraConfig.currentEISMode != null) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraConfig.currentEISMode);
            }
            if (CameraConfig.currentOISMode != null) {
                previewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraConfig.currentOISMode);
            }
            previewRequest = previewRequestBuilder.build();
            // Each result reaching this callback re-submits the same request with no callback,
            // which replaces this repeating request, so results soon stop arriving here.
            captureSession.setRepeatingRequest(previewRequest, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    if (isSavingConfig) {
                        cameraConfig.getConfig().clear();
                        cameraConfig.setCamera2Config(result);
                        isSavingConfig = false;
                    }
                    try {
                        captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                    } catch (Throwable e) {
                        String errMsg = CommonUtil.stackTraceToString(e);
                        CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "updatePreview: " + errMsg);
                    }
                }
            }, backgroundHandler);
        } catch (Throwable e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "updatePreview: " + errMsg);
        }
    }

    /**
     * 查询当前曝光补偿，线性映射到 0~1。
     *
     * @return 曝光补偿等级；非预览状态返回 0，无预览请求时返回 0.5
     */
    @Override
    public float getExposureCompensation() {
        // Maps the current EV index linearly onto 0..1; with a range of -12..12 and index 0 the
        // result is 12 / 24 = 0.5.
        if (cameraState != CAMERA_PREVIEW) {
            return 0f;
        }
        // Without characteristics this returns 0 rather than 0.5; the 0.5 case needs
        // characteristics present but no builder.
        if (this.cameraManager == null || characteristics == null) {
            return 0f;
        }
        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        int lowerRange = range.getLower();
        int upperRange = range.getUpper();
        if (this.previewRequestBuilder != null) {
            int currentEVValue = previewRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
            float value = (float) (currentEVValue - lowerRange) / (upperRange - lowerRange);
            return value;
        }
        return 0.5f;
    }

    /**
     * 设置目标预览尺寸，在打开相机前设置有效。
     *
     * @param width     目标预览宽度
     * @param height    目标预览高度
     */
    @Override
    public void setPreviewSize(int width, int height) {
        // Read only by chooseOptimalSize during setupImageReaders, so the size takes effect at the
        // next open; targetAspectRatio stays 16:9 whatever is passed.
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * 设置预览输出的 SurfaceTexture，需在打开相机前调用。
     */
    @Override
    public void setPreviewTexture(SurfaceTexture paramSurfaceTexture) {
        // openCamera2 does nothing while this is null, and createPreviewSession sizes the
        // texture's buffers to the chosen preview size.
        this.surfaceTexture = paramSurfaceTexture;
    }

    /**
     * 设置预览帧回调。
     */
    @Override
    public void setPreviewCallback(OnPreviewFrameCallBack callback) {
        // Uses the same monitor as the YUV frame listener, so once this returns the old callback
        // is no longer mid-call and is not called again.
        synchronized (this) {
            this.previewFrameCallback = callback;
        }
    }

    /**
     * 调整曝光补偿。
     *
     * @param value  0.0 = 最暗 … 1.0 = 最亮，线性映射到设备范围
     */
    @Override
    public void setExposureCompensation(float value) {
        if (cameraState != CAMERA_PREVIEW || captureState != MODE_IDLE) {
            return;
        }
        // The flag is recorded even when characteristics or the builder are missing and nothing
        // else changes.
        cameraConfig.setExposureCompensation = true;
        if (characteristics == null || previewRequestBuilder == null) {
            return;
        }

        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        int lowerRange = range.getLower();
        int upperRange = range.getUpper();
        // Linear in value: with range -12..12, value 0.75 gives -12 + (int) (24 * 0.75) = 6.
        int evValue = lowerRange + (int) ((upperRange - lowerRange) * value);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, evValue);
        // updatePreview also resets noise, edge and stabilization defaults and sets AE back to ON
        // before resubmitting.
        updatePreview();
    }

    /** Starts the preview session once the camera is open; otherwise nothing happens. */
    @Override
    public void startPreview() {
        // onOpened already creates the session through setupImageReaders, so this only helps while
        // the state stays OPENED, for example after createPreviewSession caught an exception.
        if (cameraState == CAMERA_OPENED) {
            createPreviewSession();
        }
    }

    /** Stops the repeating preview request; the camera stays open. */
    @Override
    public void stopPreview() {
        // The state stays CAMERA_PREVIEW, so a later zoom, exposure or focus call submits a
        // repeating request again and restarts frames.
        if (captureSession != null && cameraState == CAMERA_PREVIEW) {
            try {
                captureSession.stopRepeating();
            } catch (Exception e) {
                CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "stopPreview: " + CommonUtil.stackTraceToString(e));
            }
        }
    }

    @Override
    public int getCameraState() {
        return cameraState;
    }

    /** The flash mode last set (0 off, 1 on, 2 auto). */
    @Override
    public int getFlashMode() {
        return shootMode;
    }

    /** Closes the camera and its background thread, like closeCamera. */
    @Override
    public void release() {
        closeCamera();
    }

    /** 关闭相机并释放后台线程。 */
    @Override
    public void closeCamera() {
        // Passing true also ends the background thread; switchCamera passes false to keep it.
        closeCamera(true);
    }

    /** 打开相机。 */
    @Override
    public void openCamera() {
        openCamera2();
    }

    /**
     * 开始录制时按闪光灯模式打开闪光灯或进入自动闪光判断。
     */
    @Override
    public void startRecord() {
        // With flash mode 0 neither the ISO capture nor any flash change happens.
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }

        if (this.shootMode == 0) {
            return;
        }

        try {
            // One capture records the current ISO in cameraConfig before any flash change.
            captureSession.capture(previewRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    cameraConfig.setCameraIso(result);
                }
            }, backgroundHandler);
        } catch (Exception e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "startRecord exception is " + errMsg);
        }

        // Flash modes other than 1 and 2 leave the preview unchanged after the ISO capture.
        switch (shootMode) {
            case 1:
                // 常亮模式
                openFlash();
                break;
            case 2:
                // 自动模式：根据 AE 状态和 ISO 判断是否需要闪光
                try {
                    frameCounter = 0;
                    captureState = MODE_AUTO_FLASH;

                    // START stays in the builder, so every repeated frame carries it until
                    // openFlash, endRecord or unlockFocus sets CANCEL.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CaptureRequest.CONTROL_AF_TRIGGER_START);

                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

                    previewRequest = previewRequestBuilder.build();
                    // previewCaptureCallback judges each result in MODE_AUTO_FLASH and calls
                    // openFlash when flash is needed.
                    captureSession.setRepeatingRequest(previewRequest, previewCaptureCallback, backgroundHandler);
                } catch (Exception e) {
                    String errMsg = CommonUtil.stackTraceToString(e);
                    CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "startRecord exception is " + errMsg);
                }
                break;
        }
    }

    /**
     * 结束录制，关闭闪光灯并恢复预览请求。
     */
    @Override
    public void endRecord() {
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }

        if (this.shootMode == 0) {
            return;
        }
        // Turns off a simulated flash; notifyFakeFlashState does nothing on devices with flash
        // hardware.
        notifyFakeFlashState(false);
        try {
            captureState = MODE_IDLE;
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

            previewRequest = previewRequestBuilder.build();
            // A repeating request with no callback ends the auto-flash results that
            // previewCaptureCallback was judging.
            captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
        } catch (Exception e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "endRecord request exception " + errMsg);
        }
    }

    /**
     * 切换前后摄像头：关闭当前相机后重新打开。
     */
    @Override
    public void switchCamera() {
        // XOR flips between LENS_FACING 0 and 1; findCameraId maps the new value to a camera id.
        cameraFacing = cameraFacing ^ 1;
        CodeLogProxy.getInstance().logError(LOG_TAG, "current camera facing is: " + cameraFacing);

        // closeCamera(false) keeps the background thread so openCamera2 reuses it; it sets
        // CAMERA_CLOSED, which openCamera2 needs to proceed.
        closeCamera(false);
        openCamera2();
    }

    /** 设置陀螺仪检测器，用于对焦后的重置策略。 */
    @Override
    public void setGyroscopeHelper(GyroscopeSensorHelper paramGyroHelper) {
        this.gyroHelper = paramGyroHelper;
    }

    /**
     * 触发 AE 预捕获，完成后带闪光拍照。
     */
    public void triggerPrecapture() {
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }

        try {
            // Setting MODE_PICTURE_TAKEN first keeps later repeating results from entering the
            // state machine again.
            captureState = MODE_PICTURE_TAKEN;
            // Signals simulated flash before the precapture, only when the device lacks flash
            // hardware.
            notifyFakeFlashState(true);
            stillRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // captureStillPicture(true) runs when this single trigger request completes.
            captureSession.capture(stillRequestBuilder.build(),
                    new CameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                                       @NonNull CaptureRequest request,
                                                       @NonNull TotalCaptureResult result) {
                            captureStillPicture(true);
                        }
                    }, backgroundHandler);
            // build() above took a snapshot of the settings, so resetting to IDLE keeps the still
            // request that follows from carrying the trigger again.
            stillRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (Exception e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "preview exception is " + errMsg);
        }
    }

    /** 实际预览高度。 */
    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * 设置闪光灯模式。
     *
     * @param paramMode  0=关闭，1=常亮，2=自动
     */
    @Override
    public void setFlashMode(int paramMode) {
        // Stored even outside preview; getAeMode and startRecord read it later, while
        // updatePreview here only resubmits with AE ON.
        shootMode = paramMode;
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }
        updatePreview();
    }

    /**
     * 设置变焦。
     * <p>
     * zoomFactor = 1 + (maxZoom - 1) * paramZoom，再计算对应的裁剪区域。
     *
     * @param paramZoom  缩放因子，范围 0~1
     */
    @Override
    public void setZoom(float paramZoom) {
        if (this.cameraState != CAMERA_PREVIEW) {
            return;
        }
        // zoom is kept for getZoom; with maximum digital zoom 4 and paramZoom 0.5, zoomLevel is 1
        // + 3 * 0.5 = 2.5.
        zoom = paramZoom;
        cameraConfig.setZoom = true;
        if (this.characteristics != null) {
            float maxZoomLevel = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            float zoomLevel = 1 + (maxZoomLevel - 1) * zoom;
            Rect zoomCropRegion = calculateZoomCropRegion(zoomLevel, maxZoomLevel);
            previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
            previewRequest = previewRequestBuilder.build();
            try {
                // Replacing the repeating request also drops any callback it had, such as
                // focusCaptureCallback during a touch focus.
                captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /** 相机是否已打开。 */
    @Override
    public boolean isCameraOpen() {
        // CAMERA_OPENING counts as not open, as do the closed and error states.
        return (cameraState == CAMERA_OPENED || cameraState == CAMERA_PREVIEW);
    }

    /** 前置摄像头返回 1，否则返回 0。 */
    @Override
    public int getCameraId() {
        return isFrontCamera() ? FACING_FRONT : FACING_BACK;
    }

    /** 是否是前置摄像头。 */
    @Override
    public boolean isFrontCamera() {
        // cameraFacing holds a LENS_FACING value, in which 0 is the front lens.
        return cameraFacing == 0;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public String getCameraName() {
        return "camera2";
    }

    public int getTemplateType() {
        return templateType;
    }

    /** 相机参数配置。 */
    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    /**
     * 设置预览请求的模板，需在打开相机前调用。
     *
     * @param paramTemplateType  1 = TEMPLATE_RECORD，其它 = TEMPLATE_PREVIEW
     */
    public void setTemplateType(int paramTemplateType) {
        // Read in createPreviewSession, so a change applies to the next session.
        templateType = paramTemplateType;
    }

    @Override
    public void setCameraCallback(OnCameraCallBack callback) {
        // notifyInitState and notifyFakeFlashState copy this field before use, so it may be
        // replaced from another thread.
        this.callback = callback;
    }

    /** 实际预览宽度。 */
    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public int getSensorOrientation() {
        // Returns the display-adjusted image orientation from getImageOrientation, not the raw
        // sensor value; getCameraOrientation returns the same.
        return getImageOrientation();
    }

    @Override
    public int getCameraOrientation() {
        return getImageOrientation();
    }

    /**
     * 拍照。
     *
     * @param listener         JPEG 数据的回调
     * @param pictureListener  拍照结果回调
     */
    public void takePicture(ImageReader.OnImageAvailableListener listener, CameraManager.CapturePictureLister pictureListener) {
        // Outside preview the failure is reported at once on the calling thread.
        if (cameraState != CAMERA_PREVIEW) {
            if (pictureListener != null) {
                pictureListener.onResult(false);
            }
            return;
        }
        // Stored for notifyCaptureFailed, which reads it later on the UI thread.
        this.capturePictureListener = pictureListener;
        frameCounter = 0;
        // The JPEG image from captureStillPicture is delivered to this listener on the background
        // thread.
        jpegReader.setOnImageAvailableListener(listener, backgroundHandler);
        try {
            // MODE_AF_TRIGGER makes previewCaptureCallback judge each frame of the repeating still
            // request below; frameCounter was reset above for its wait limits.
            captureState = MODE_AF_TRIGGER;
            stillRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, getAeMode());
            stillRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
            stillRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // 拍照请求沿用预览的降噪、锐化、防抖和裁剪设置
            if (previewRequestBuilder.get(CaptureRequest.NOISE_REDUCTION_MODE) != null) {
                stillRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, previewRequestBuilder.get(CaptureRequest.NOISE_REDUCTION_MODE));
            }
            if (previewRequestBuilder.get(CaptureRequest.EDGE_MODE) != null) {
                stillRequestBuilder.set(CaptureRequest.EDGE_MODE, previewRequestBuilder.get(CaptureRequest.EDGE_MODE));
            }
            if (previewRequestBuilder.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE) != null) {
                stillRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, previewRequestBuilder.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
            }
            if (previewRequestBuilder.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE) != null) {
                stillRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, previewRequestBuilder.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
            }
            if (previewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION) != null) {
                stillRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, previewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
            }
            // Without the JPEG target the converging frames produce no JPEGs; captureStillPicture
            // adds it back. The still builder targets only the preview surface, so YUV frame
            // callbacks pause until unlockFocus restores the preview request.
            stillRequestBuilder.removeTarget(jpegReader.getSurface());
            // One capture records the ISO in cameraConfig before the repeating request starts.
            captureSession.capture(stillRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    cameraConfig.setCameraIso(result);
                }
            }, backgroundHandler);
            captureSession.setRepeatingRequest(stillRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
        } catch (Exception e) {
            if (pictureListener != null) {
                pictureListener.onResult(false);
            }
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "preview exception is " + errMsg);
        }
    }

    /** 拍照结果回调 */
    CameraManager.CapturePictureLister capturePictureListener;

    /** 预览帧回调 */
    private OnPreviewFrameCallBack previewFrameCallback;

    /** 根据闪光灯模式返回拍照使用的 AE 模式。 */
    public int getAeMode() {
        // Used by takePicture; mode 1 gives ON_ALWAYS_FLASH, mode 2 ON_AUTO_FLASH, and 0 or any
        // other value plain ON.
        switch (shootMode) {
            case 1:
                return CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            case 2:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            default:
                return CaptureRequest.CONTROL_AE_MODE_ON;
        }
    }

    /** 恢复连续对焦和自动曝光。 */
    void resetFocusAndExposure() {
        // Called from the focus reset handler on the constructing thread, so it checks the state
        // again in case the camera closed meanwhile.
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }
        // Null regions return AF and AE metering to the device's defaults, and CONTINUOUS_VIDEO
        // replaces the single-scan AUTO mode set by focusAtPoint.
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        updatePreview();
    }

    /**
     * 图像方向：由传感器方向和屏幕旋转角度计算，单位为度。
     */
    public int getImageOrientation() {
        // Recomputed on every call, including up to four times in focusAtPoint, each time looking
        // up the camera id and its characteristics.
        if (cameraManager == null) {
            return 0;
        }
        int degrees = 0;
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result = 0;
        try {
            // Any exception leaves the sensor orientation at 0, so only the display rotation
            // contributes.
            String currentCameraId = findCameraId(cameraFacing);
            result = cameraManager.getCameraCharacteristics(currentCameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (Exception e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "getCameraInfo exception , " + errMsg);
        }

        CodeLogProxy.getInstance().logError(LOG_TAG, "degrees: " + degrees + ", orientation: "
                + result + ", mCameraFacing: " + cameraFacing);
        // Front lens (0) adds the display rotation and the back lens subtracts it: a front sensor
        // at 270 with rotation 90 gives 0, and a back sensor at 90 with rotation 0 gives 90.
        if (cameraFacing == 0) {
            result = (result + degrees) % 360;
        } else {
            result = (result - degrees + 360) % 360;
        }
        return result;
    }

    // ===================== 内部实现方法 =====================

    /** 创建预览请求和捕获会话。 */
    private void createPreviewSession() {
        // Returns silently unless the device, texture and background handler all exist.
        if (cameraDevice != null && surfaceTexture != null && backgroundHandler != null) {
            final long startTime = System.currentTimeMillis();
            try {
                // The old session's onClosed finds the field no longer holding it, so the state is
                // not set to closed.
                if (captureSession != null) {
                    captureSession.close();
                    captureSession = null;
                }
                // The texture's buffers match the YUV size chosen in setupImageReaders.
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                previewRequestBuilder = cameraDevice.createCaptureRequest(
                        templateType == 1 ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                stillRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                List<Surface> outputs = new ArrayList<>();
                Surface surface = new Surface(surfaceTexture);
                // Preview requests feed the texture and the YUV reader, and still requests feed
                // only the texture; the JPEG surface is still declared as a session output because
                // a request may only target surfaces configured in its session.
                previewRequestBuilder.addTarget(surface);
                previewRequestBuilder.addTarget(frameReader.getSurface());
                stillRequestBuilder.addTarget(surface);
                outputs.add(surface);
                outputs.add(frameReader.getSurface());
                outputs.add(jpegReader.getSurface());
                // A close since onOpened leaves the state other than OPENED, so no session is
                // requested.
                if (cameraState != CAMERA_OPENED) {
                    return;
                }
                cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onClosed(@NonNull CameraCaptureSession session) {
                        // Runs for any session of this controller that closes, whether through
                        // closeCamera or through createPreviewSession replacing it.
                        // The state and field change only if the field still holds this session,
                        // so a newer session or a newer open is kept.
                        if (Camera2Controller.this.captureSession != null
                                && Camera2Controller.this.captureSession.equals(session)) {
                            cameraState = CAMERA_CLOSED;
                            Camera2Controller.this.captureSession = null;
                        }
                        CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "close CameraCaptureSession cameraState is " + cameraState);
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        // The device stays open in the error state; closeCamera still closes it.
                        cameraState = CAMERA_ERROR;
                        MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2preview", ERROR_CAMERA_DISCONNECTED, 0, 0, (int) (System.currentTimeMillis() - startTime));
                        notifyInitState(ERROR_CAMERA_DISCONNECTED);
                    }

                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        // A session that configures after a close or a newer open is not stored.
                        if (cameraState == CAMERA_OPENED) {
                            captureSession = session;
                            cameraState = CAMERA_PREVIEW;
                            // updatePreview builds previewRequest and submits the first repeating
                            // request, which also starts the YUV frames.
                            updatePreview();
                            MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2preview", 200, 0, 0, (int) (System.currentTimeMillis() - startTime));
                        }
                    }
                }, backgroundHandler);
            } catch (Throwable e) {
                // The device stays open and the state stays OPENED, so startPreview can try again.
                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2preview", ERROR_CAMERA_OPEN_FAILED, 0, 0, (int) (System.currentTimeMillis() - startTime));
                notifyInitState(ERROR_CAMERA_OPEN_FAILED);
                String errMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "startPreview: " + errMsg);
            }
        }
    }

    /** 结束后台线程。 */
    private void releaseBackgroundThread() {
        // A null handler means the thread has already ended, which makes repeated calls harmless;
        // quitSafely lets already-due messages run before the looper stops.
        if (backgroundHandler == null) {
            return;
        }
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
    }

    /** 拍照完成后解锁对焦并关闭闪光灯。 */
    private void unlockFocus() {
        // Runs when the still capture completes, restoring the preview request so YUV frames and
        // normal exposure resume.
        try {
            if (cameraState != CAMERA_PREVIEW) {
                notifyCaptureFailed();
                return;
            }
            // Drops any pending touch-focus reset, since the AF trigger is cancelled below anyway.
            if (gyroHelper != null) {
                gyroHelper.removeCallback("focus");
            }
            focusResetHandler.removeMessages(MSG_RESET_FOCUS);
            captureState = MODE_IDLE;
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            previewRequest = previewRequestBuilder.build();
            // A repeating request with no callback means previewCaptureCallback receives no
            // further results.
            captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
        } catch (Exception e) {
            notifyCaptureFailed();
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "unlockFocus request exception " + errMsg);
        }
    }

    /** 按默认配置设置降噪、锐化、防抖并重新开始预览。 */
    private void updatePreview() {
        // Each default is applied only when CameraConfig reports it as supported; updateFuncList
        // fills these lists when openCamera2 reads the characteristics.
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }
        try {
            for (int mode : CameraConfig.noiseFuncList) {
                if (CameraConfig.defaultNoiseMode == mode) {
                    previewRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CameraConfig.defaultNoiseMode);
                    break;
                }
            }
            for (int mode : CameraConfig.edgeFuncList) {
                if (CameraConfig.defaultEdgeMode == mode) {
                    previewRequestBuilder.set(CaptureRequest.EDGE_MODE, CameraConfig.defaultEdgeMode);
                    break;
                }
            }
            // && binds tighter than ||, so mode 0 is always applied and mode 1 only when OIS is
            // available; EIS below follows the same rule.
            if (CameraConfig.defaultOISMode == 0 || CameraConfig.hasOISFunc && CameraConfig.defaultOISMode == 1) {
                previewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraConfig.defaultOISMode);
            }
            if (CameraConfig.defaultEISMode == 0 || CameraConfig.hasEISFunc && CameraConfig.defaultEISMode == 1) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraConfig.defaultEISMode);
            }
            // AE returns to ON, replacing the auto-flash AE mode that startRecord may have set.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequest = previewRequestBuilder.build();
            // Every completed frame refreshes the recorded configuration in cameraConfig.
            captureSession.setRepeatingRequest(previewRequest, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    cameraConfig.setCamera2Config(result);
                }
            }, backgroundHandler);
        } catch (Throwable e) {
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "updatePreview: " + errMsg);
        }
    }

    /**
     * 拍摄静态照片。
     *
     * @param useFlash  true 且设备支持闪光灯时开启闪光灯拍摄
     */
    private void captureStillPicture(final boolean useFlash) {
        try {
            // Any of these conditions reports failure through notifyCaptureFailed instead of
            // capturing.
            if (context == null || cameraState != CAMERA_PREVIEW
                    || captureSession == null
                    || captureSession.isReprocessable()) {
                notifyCaptureFailed();
                return;
            }
            // TORCH is set only with flash hardware; without it, triggerPrecapture has already
            // signalled a simulated flash.
            if (useFlash && hasFlash) {
                stillRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }
            stillRequestBuilder.addTarget(jpegReader.getSurface());
            // Stops the still-template repeating request so no further frames reach the state
            // machine while the JPEG is taken.
            captureSession.stopRepeating();
            captureSession.capture(stillRequestBuilder.build(),
                    new CameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                                       @NonNull CaptureRequest request,
                                                       @NonNull TotalCaptureResult result) {
                            // A completion from a session since replaced or closed is ignored,
                            // leaving focus and flash as the newer session set them.
                            if (!session.equals(captureSession)) return;
                            unlockFocus();
                            notifyFakeFlashState(false);
                        }
                    }, backgroundHandler);
            // build() above took a snapshot, so switching flash off here affects only the next
            // still request; the JPEG target stays until takePicture removes it.
            stillRequestBuilder.set(CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_OFF);
        } catch (Throwable e) {
            notifyCaptureFailed();
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG,
                    "captureStillPicture, capture exception " + errMsg + ", cameraState is " + cameraState);
        }
    }

    /**
     * 关闭捕获会话、相机设备和 ImageReader。
     *
     * @param releaseThread 是否同时结束后台线程
     */
    private void closeCamera(boolean releaseThread) {
        if (cameraManager == null) {
            return;
        }
        try {
            // Waits for an open in progress to reach onOpened, onError or onDisconnected, which
            // release the permit.
            cameraLock.acquire();
            CodeLogProxy.getInstance().logVerbose(Camera2Controller.class, "start close captureSession , cameraState is " + cameraState);
            // Setting CAMERA_CLOSED first makes a late onOpened close its device and a late
            // onConfigured skip storing its session.
            cameraState = CAMERA_CLOSED;
            if (captureSession != null) {
                // The session's onClosed later finds the field null and leaves the state alone.
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            // The readers are recreated by setupImageReaders on the next onOpened.
            if (frameReader != null) {
                frameReader.close();
                frameReader = null;
            }
            if (jpegReader != null) {
                jpegReader.close();
                jpegReader = null;
            }
        } catch (InterruptedException e) {
            // An interrupt marks the state as error and rethrows unchecked; the finally block
            // still runs.
            cameraState = CAMERA_ERROR;
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
            // releaseThread is false only from switchCamera, which reopens at once on the same
            // thread.
            if (releaseThread) {
                releaseBackgroundThread();
            }
        }
    }

    /**
     * 根据镜头朝向查找相机 ID，找不到时返回朝向值本身。
     *
     * @param facing  CameraCharacteristics.LENS_FACING 取值
     */
    private String findCameraId(int facing) throws Exception {
        // The first camera whose lens facing matches wins.
        for (String id : cameraManager.getCameraIdList()) {
            Integer currentFacing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (currentFacing == facing) {
                return id;
            }
        }
        return Integer.toString(facing);
    }

    /**
     * 计算变焦对应的裁剪区域。
     *
     * @param zoomLevel     当前变焦倍数
     * @param maxZoomLevel  最大数字变焦倍数
     */
    private Rect calculateZoomCropRegion(float zoomLevel, float maxZoomLevel) {
        // The crop shrinks linearly from the full array at zoomLevel 1 to array / max at max zoom.
        // With a 4000x3000 array, max 4 and zoomLevel 2.5, minWidth is 1000 and cropX is 3000 *
        // 1.5 / 3 / 2 = 750, giving Rect(750, 562, 3250, 2438).
        Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int minWidth = (int) (activeArray.width() / maxZoomLevel);
        int minHeight = (int) (activeArray.height() / maxZoomLevel);
        int widthDiff = activeArray.width() - minWidth;
        int heightDiff = activeArray.height() - minHeight;
        float zoomOffset = zoomLevel - 1.0F;
        float maxZoomOffset = maxZoomLevel - 1.0F;
        // With max zoom 1 this is 0 * 0 / 0, which is NaN and which the int cast turns into 0, so
        // the full array comes back.
        int cropX = (int) (widthDiff * zoomOffset / maxZoomOffset / 2.0F);
        int cropY = (int) (heightDiff * zoomOffset / maxZoomOffset / 2.0F);
        // Coordinates are measured from 0, 0 rather than from the array's left and top.
        return new Rect(cropX, cropY, activeArray.width() - cropX, activeArray.height() - cropY);
    }

    /** 拍照失败：关闭模拟闪光并在 UI 线程回调失败。 */
    private void notifyCaptureFailed() {
        // The listener field is read inside the runnable, so it is whichever listener is set when
        // the UI thread runs it.
        notifyFakeFlashState(false);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraManager.CapturePictureLister listener = capturePictureListener;
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /** 通知相机初始化状态及耗时。 */
    private void notifyInitState(int state) {
        // Reports the code together with the milliseconds since openCamera2 started; 200 comes
        // from the first YUV frame.
        OnCameraCallBack currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onInitState(state, (int) (System.currentTimeMillis() - openStartTime));
        }
    }

    /** 设备不支持闪光灯时通知上层模拟闪光。 */
    private void notifyFakeFlashState(boolean isOn) {
        OnCameraCallBack currentCallback = callback;
        // Only devices without flash hardware get simulated-flash calls.
        if (currentCallback != null && !hasFlash) {
            currentCallback.onFakeFlashState(isOn);
        }
    }

    /** 打开相机设备。 */
    @SuppressLint("MissingPermission")
    private void openCamera2() {
        // Runs only when no open or preview is active and both the manager and texture exist;
        // otherwise the call does nothing.
        if (cameraState != CAMERA_OPENING && cameraState != CAMERA_OPENED && cameraState != CAMERA_PREVIEW
                && cameraManager != null && surfaceTexture != null) {
            // After switchCamera the thread is still alive and is reused.
            if (backgroundHandler == null) {
                startBackgroundThread();
            }
            boolean lockTaken = false;
            try {
                openStartTime = System.currentTimeMillis();
                // Cleared so each open reports success again on its first YUV frame.
                firstFrameReported = false;
                cameraState = CAMERA_OPENING;
                // Characteristics are read before the lock is taken, so even a timed-out open
                // replaces the flash flag and default crop region.
                this.cameraId = findCameraId(cameraFacing);
                cameraConfig.cameraFacing = cameraFacing;
                cameraConfig.resetCamera();
                this.characteristics = cameraManager.getCameraCharacteristics(this.cameraId);
                Boolean flashAvailable = this.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                CameraConfig.updateFuncList(this.characteristics);
                hasFlash = flashAvailable != null ? flashAvailable : false;
                defaultCropRegion = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // Waits up to 2500 ms for an earlier open or close to release; a timeout throws
                // into the catch and reports the open exception code.
                if (!cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                lockTaken = true;
                // On success the permit stays held until a device callback releases it.
                cameraManager.openCamera(this.cameraId, deviceStateCallback, backgroundHandler);
            } catch (Throwable e) {
                // The permit is returned only if this call took it, leaving an earlier holder's
                // permit alone.
                if (lockTaken) {
                    cameraLock.release();
                }
                cameraState = CAMERA_ERROR;
                MonitorServiceProxy.getInstance().reportEvent(System.currentTimeMillis(), "camera2open", ERROR_CAMERA_OPEN_EXCEPTION, 0, 0, (int) (System.currentTimeMillis() - openStartTime));
                notifyInitState(ERROR_CAMERA_OPEN_EXCEPTION);
                String errMsg = CommonUtil.stackTraceToString(e);
                CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG,
                        "Opening camera (ID: " + this.cameraId + ") failed. error is " + errMsg);
            }
        }
    }

    /** 打开闪光灯常亮；不支持闪光灯时通知模拟闪光。 */
    private void openFlash() {
        if (cameraState != CAMERA_PREVIEW) {
            return;
        }
        try {
            // Leaving the state machine idle stops the auto-flash checks once flash is on.
            captureState = MODE_IDLE;
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Devices without flash hardware get a simulated-flash callback instead of TORCH.
            if (hasFlash) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                notifyFakeFlashState(true);
            }
            previewRequest = previewRequestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
        } catch (Exception e) {
            // A failure here reports through notifyCaptureFailed as well as logging.
            notifyCaptureFailed();
            String errMsg = CommonUtil.stackTraceToString(e);
            CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "openFlash request exception " + errMsg);
        }
    }

    /** 启动相机后台线程。 */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        // Every camera and session callback and every capture result in this controller is
        // delivered on this handler.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /** 选择预览尺寸，创建 YUV 帧和 JPEG 的 ImageReader，然后创建预览会话。 */
    private void setupImageReaders() {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // With no stream map no readers or session are created, and the state stays OPENED.
        if (map == null) {
            return;
        }
        // The size is chosen from the YUV output sizes and then shared by the texture, the YUV
        // reader and the JPEG reader.
        Size size = chooseSize(map.getOutputSizes(ImageFormat.YUV_420_888));
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();
        // Up to 2 JPEG and 3 YUV images can be held at once; each acquired image must be closed to
        // free its slot.
        jpegReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
        frameReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 3);
        frameReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (reader == null) {
                    return;
                }
                Image image = null;
                try {
                    // acquireLatestImage drops older queued frames, so a slow callback skips
                    // frames rather than falling behind.
                    image = reader.acquireLatestImage();
                    if (image != null) {
                        // 第一帧到达时上报初始化成功
                        if (!firstFrameReported) {
                            notifyInitState(200);
                            firstFrameReported = true;
                        }
                        // Shares the monitor with setPreviewCallback so the callback cannot be
                        // swapped mid-call; frames arriving after the state leaves CAMERA_PREVIEW
                        // are dropped.
                        synchronized (Camera2Controller.this) {
                            if (previewFrameCallback != null && cameraState == CAMERA_PREVIEW) {
                                byte[] data = BitmapUtil.imageToByteArray(image);
                                previewFrameCallback.onPreviewFrame(data, image.getWidth(), image.getHeight());
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    String errMsg = CommonUtil.stackTraceToString(e);
                    CodeLogProxy.getInstance().logInfo(Camera2Controller.class, LOG_TAG, "onImageAvailable exception , " + errMsg);
                } finally {
                    // Closing in finally returns the buffer whether or not the callback threw, so
                    // the reader's three slots don't run out.
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }, backgroundHandler);
        createPreviewSession();
    }

    // ===================== 工具方法 =====================

    private Size chooseSize(Size[] choices) {
        // Always asks for a 16:9 ratio and a width of at least 1280, whatever setPreviewSize
        // passed.
        return chooseOptimalSize(Arrays.asList(choices), targetAspectRatio, 1280);
    }

    /**
     * 选择预览尺寸：优先与目标尺寸完全一致的；否则按宽度升序，取第一个宽度不小于 minWidth 且宽高比接近的；
     * 都不满足时取最小的。
     */
    private Size chooseOptimalSize(List<Size> sizes, float aspectRatio, int minWidth) {
        // An exact match with the target size wins before any sorting.
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i).getWidth() == targetWidth && sizes.get(i).getHeight() == targetHeight) {
                return sizes.get(i);
            }
        }

        // Arrays.asList is backed by the passed array, so that array is sorted in place.
        Collections.sort(sizes, new SizeComparator());
        // For widths 640x480, 1280x720 and 1920x1080 with no exact match, 640 is too narrow and
        // 1280x720 matches 16:9, so index 1 is taken; if nothing matches the index reaches the
        // list size and the smallest width, index 0, is returned.
        int selectedIndex = 0;
        for (Size size : sizes) {
            if (size.getWidth() >= minWidth && isAspectRatioMatch(size, aspectRatio)) {
                break;
            }
            selectedIndex++;
        }

        return sizes.get(selectedIndex != sizes.size() ? selectedIndex : 0);
    }

    /** 按宽度升序排列 */
    static class SizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Ties in width keep their original order because Collections.sort is stable.
            return lhs.getWidth() - rhs.getWidth();
        }
    }

    /** 宽高比与目标相差小于 0.2 即视为匹配。 */
    private boolean isAspectRatioMatch(Size size, float aspectRatio) {
        // 1280x720 differs from 16:9 by 0 and matches, while 1440x1080 differs by about 0.44 and
        // does not.
        return Math.abs(size.getWidth() / (float) size.getHeight() - aspectRatio) < 0.2;
    }

    private int clamp(int target, int min, int max) {
        // The max bound is checked first, so when min exceeds max the result is max.
        return target > max ? max : target < min ? min : target;
    }
}
