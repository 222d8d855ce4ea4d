/*
 * Hosts a replaceable camera view inside a React Native view group. It passes preview, capture,
 * flash, lens and aspect commands from JS to that camera view and reports the results back as view
 * events. The camera implementation is chosen from the type held by MRNCameraFallBackManager.
 * Layout, measure, flash, lens and aspect settings are kept in CameraViewParams so they can be
 * reapplied when a code 3000 failure makes the manager pick another type and the camera view is
 * rebuilt. mIsPreview tracks whether preview is running and gates takePhoto. Host pause and resume
 * stop and restart preview only while auto preview is on.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.gson.Gson;
import com.sankuai.common.utils.Base64;
import com.sankuai.saas.common.util.exception.CustomException;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;
import com.sankuai.saas.foundation.media.camera.OnCameraPreviewListener;
import com.sankuai.saas.foundation.media.camera.qnh.CameraView;
import com.sankuai.saas.foundation.media.utils.CameraReporter;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;

public class MRNCameraView extends ReactViewGroup implements LifecycleEventListener,
        OnCameraPreviewListener, TakePhotoGuard.OnTakePhotoListener {
    private static final String TAG = MRNCameraView.class.getSimpleName();

    /**
     * Created on the first takePhoto call that passes the preview check, then reused; when it
     * refuses a capture, takePhoto only logs a warning.
     */
    private TakePhotoGuard mTakePhotoGuard;

    private boolean mAutoPreview = true;               // 自动启停预览
    private boolean mPhotoVisibleToSystemAlbum = true; // 是否存在相册
    private boolean mNeedOriginImageData = false;      // 是否需要原始图片数据
    /**
     * Set true only when the camera reports preview state 0, and cleared on any other state or on
     * stopPreview; takePhoto refuses to capture while it is false.
     */
    private AtomicBoolean mIsPreview = new AtomicBoolean(false);
    /**
     * Bundle name and version of the hosting activity, passed to every CameraReporter call; both
     * stay null when the activity is not an IMRNActivity.
     */
    private String mBizBundleName;
    private String mBizBundleVersion;

    /**
     * Kept apart from the current camera view so that a replacement created during fallback can
     * get the same layout, flash, lens and aspect through applyTo.
     */
    private CameraViewParams mCameraParams;

    /**
     * Current camera implementation; during fallback it is reassigned inside a posted task, not at
     * the moment the fallback is decided.
     */
    private AbsCameraView mCameraView;

    public MRNCameraView(ThemedReactContext themedReactContext) {
        super(themedReactContext);
        // The shared fallback manager is reset before createCameraView reads its current type, so
        // the first camera is chosen after the reset.
        MRNCameraFallBackManager.getInstance().reset();

        Activity activity = themedReactContext.getCurrentActivity();
        // Bundle info is read only from an IMRNActivity; for any other activity the report fields
        // stay null.
        if(activity instanceof IMRNActivity){
            IMRNActivity mrnActivity = ((IMRNActivity) activity);
            MRNJsBundle bundle =mrnActivity.getMRNJsBundle();
            if(bundle != null){
                mBizBundleName = bundle.getBundleName();
            }
            mBizBundleVersion = mrnActivity.getMRNJsBundleVersion();
        }

        /**
         *  init mCameraParams
         */
        mCameraParams = new CameraViewParams();

        /**
         *  when MRNCameraView.Constructor be called, initial mCameraView
         */
        mCameraView = createCameraView();
        // Preview state callbacks arrive in onCameraPreviewStateChanged, which sends the success
        // or failure events and may start a fallback.
        mCameraView.setOnCameraPreviewListener(this);

        addView(mCameraView);
    }

    /**
     *  create Instance of AbsCameraView
     */
    private AbsCameraView createCameraView() {
        final ThemedReactContext mContext = (ThemedReactContext) getContext();
        AbsCameraView cameraView;
        // The type is read from the fallback manager on every call, so after a fallback the same
        // method builds the newly selected implementation; any type other than EMPOWER or EDFU
        // gets the peacock CameraView.
        AbsCameraView.CameraViewType type = MRNCameraFallBackManager.getInstance().getCurrentCameraType();
        switch (type) {
            case EMPOWER:
                cameraView = new CameraView(mContext.getCurrentActivity());
                break;
            case EDFU:
                cameraView = new com.sankuai.saas.foundation.media.camera.edfu.CameraView(mContext.getCurrentActivity());
                break;
            default:
                cameraView = new com.sankuai.saas.foundation.media.camera.peacock.CameraView(mContext.getCurrentActivity());
        }
        return cameraView;
    }

    /**
     * load PhotoInfo from filePath
     */
    private PhotoInfo loadPhotoInfo(String filePath) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.fileUrl = "file://" + filePath;
        photoInfo.fileType = "jpg";

        try {
            // Width and height default to 0 when an EXIF tag is missing; if the file cannot be
            // read, the error is logged and the info is still returned with zero sizes.
            ExifInterface exif = new ExifInterface(filePath);
            photoInfo.width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);//原图的宽度
            photoInfo.height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);//原图的高度
        } catch (IOException e) {
            SaLogger.error(TAG, "加载照片信息失败" + e);
        }

        //保存文件尺寸
        File file = new File(filePath);
        // File.length() gives 0 when the file does not exist.
        photoInfo.fileSize = (int) file.length();

        //保存文件内容
        if (mNeedOriginImageData) {
            // Base64 content is attached only when cameraConfig asked for original image data;
            // otherwise data stays null.
            photoInfo.data = encodeByBase64(file);
        }

        return photoInfo;
    }

    /**
     * make MediaStore index inner photos
     */
    private void notifySystem(String filePath) {
        // Asks the media scanner to index the file so it appears in the system gallery; sent only
        // when mPhotoVisibleToSystemAlbum is set.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        getContext().sendBroadcast(intent);
    }

    private void onStartPreviewFailed(final int errorCode, final String errorMessage) {
        CameraReporter.onPreviewFailed(mBizBundleName, mBizBundleVersion,
                MRNCameraFallBackManager.getInstance().getCurrentCameraType(), mCameraParams, errorCode, errorMessage);
        // Code 3000 comes from a non-zero preview state or an unexpected error in the startPreview
        // checks; permission and device codes (2001, 2002, 1001, 1002) never try a fallback. When
        // a fallback does start, JS gets no failure event and instead sees how the new camera's
        // preview turns out.
        if (errorCode == 3000) {
            boolean success = reportErrorAndTryFallback(-1, errorCode);
            if (success) {
                return;
            }
        }

        // 给JS层传递异常信息
        WritableMap map = Arguments.createMap();
        map.putInt("code", errorCode);
        map.putString("msg", errorMessage);
        ReactContext reactContext = (ReactContext) getContext();
        // Sent to this view's React tag with code and msg keys, under one of the bubbling event
        // names the manager exports.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onStartPreviewFailed", map);
    }


    private void onStartPreviewSuccess() {
        CameraReporter.onPreviewSuccess(mBizBundleName, mBizBundleVersion,
                MRNCameraFallBackManager.getInstance().getCurrentCameraType(), mCameraParams);

        final ReactContext reactContext = (ReactContext) getContext();
        WritableMap map = Arguments.createMap();
        // The payload is empty; only the event itself matters to JS.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onStartPreviewSuccess", map);
    }

    /**
     * 报错并尝试Fallback
     */
    private boolean reportErrorAndTryFallback(int reportType, int errorCode) {
        // reportType is -1 for preview failures and -2 for capture failures; the current type is
        // read before and after needReinitCamera so that the change from old to new type can be
        // reported.
        AbsCameraView.CameraViewType oldType = MRNCameraFallBackManager.getInstance().getCurrentCameraType();

        // 是否发生Fallback
        boolean isFallBack = MRNCameraFallBackManager.getInstance().needReinitCamera(reportType, errorCode);
        if (isFallBack) {
            AbsCameraView.CameraViewType newType = MRNCameraFallBackManager.getInstance().getCurrentCameraType();

            // 上报Fallback信息
            CameraReporter.onFallBack(mBizBundleName, mBizBundleVersion, oldType, newType, mCameraParams, errorCode, errorCode);

            // 初始化新CameraView并启动预览
            AbsCameraView oldCameraView = mCameraView;
            // The new view is built at once from the updated type, and stopPreview is issued on
            // the old view before the swap is queued.
            AbsCameraView newCameraView = createCameraView();
            AbsCameraView preCameraView = mCameraView;
            preCameraView.stopPreview();
            // The new view is added before the old one is removed, so the group always holds a
            // camera view; applyTo and requestLayout are needed because the new view missed the
            // measure and layout passes the old one received.
            post(() -> {
                // 先停掉老相机，再启动新相机
                mCameraView = newCameraView;
                mCameraView.setOnCameraPreviewListener(MRNCameraView.this);
                addView(mCameraView);
                // 完成首次配置，保证新相机拿到正确的宽高
                mCameraParams.applyTo(mCameraView);
                mCameraView.requestLayout();
                // 启动预览
                mCameraView.startPreview("dj-59a50d5fd888be4a");
                removeView(oldCameraView);
            });
        }
        // true tells the caller to skip the failure event to JS.
        return isFallBack;
    }

    @Override
    protected void onAttachedToWindow() {
        ((ThemedReactContext) getContext()).addLifecycleEventListener(this);
        super.onAttachedToWindow();
        SaLogger.debug(TAG, hashCode() + " onAttachedToWindow");
    }

    @Override
    public void onCameraPreviewStateChanged(int state) {
        // State 0 means preview is running; any other state is reported as code 3000, which may
        // start a fallback.
        if (state == 0) {
            mIsPreview.set(true);
            onStartPreviewSuccess();
        } else {
            mIsPreview.set(false);
            onStartPreviewFailed(3000, "系统异常 state=" + state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ((ThemedReactContext) getContext()).removeLifecycleEventListener(this);
        super.onDetachedFromWindow();
        SaLogger.debug(TAG, hashCode() + " onDetachedFromWindow");
        // Detaching stops preview whatever mAutoPreview is set to.
        stopPreview();
    }

    @Override
    public void onHostDestroy() {
        SaLogger.debug(TAG, hashCode() + " onHostDestroy call stopCamera");
        // Unlike pause, host destroy stops preview unconditionally.
        stopPreview();
    }

    @Override
    public void onHostPause() {
        SaLogger.debug(TAG, hashCode() + " onHostPause");
        // With auto preview off, JS must send startPreview and stopPreview commands itself.
        if (mAutoPreview) {
            stopPreview();
        }
    }

    @Override
    public void onHostResume() {
        SaLogger.debug(TAG, hashCode() + " onHostResume");
        if (mAutoPreview) {
            startPreview();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        SaLogger.debug(TAG, String.format(hashCode() + " onLayout(%s,%s,%s,%s,%s)", changed, l, t, r, b));
        // The child fills this view in local coordinates: bounds (10,20,730,1300) are saved as
        // (0,0,720,1280), so a fallback view can be laid out the same way.
        mCameraParams.saveLayout(0, 0, r - l, b - t);
        mCameraView.layout(mCameraParams.getLeft(), mCameraParams.getTop(), mCameraParams.getRight(), mCameraParams.getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        SaLogger.debug(TAG, String.format(hashCode() + " onMeasure mW=%s,mH=%s and call mCameraView.measure ", widthMeasureSpec, heightMeasureSpec));
        // The child is measured with EXACTLY specs of this view's sizes, whatever mode the parent
        // passed, so it fills the group; the specs are saved for applyTo on fallback.
        mCameraParams.saveMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        mCameraView.measure(mCameraParams.getWidthMeasureSpec(), mCameraParams.getHeightMeasureSpec());
    }

    @Override
    public void onTakePhotoFailed(int errorCode, String errorMessage) {
        CameraReporter.onCaptureFailed(mBizBundleName, mBizBundleVersion,
                MRNCameraFallBackManager.getInstance().getCurrentCameraType(), mCameraParams, errorCode, errorMessage);
        if (errorCode == 3000) {
            boolean success = reportErrorAndTryFallback(-2, errorCode);
            if (success) {
                return;
            }
        }

        final ReactContext reactContext = (ReactContext) getContext();
        WritableMap map = Arguments.createMap();
        map.putInt("code", errorCode);
        map.putString("msg", errorMessage);
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onTakePhotoFailed", map);
    }

    @Override
    public void onTakePhotoSuccess(String srcFile, long costTime) {
        CameraReporter.onCaptureSuccess(mBizBundleName, mBizBundleVersion,
                MRNCameraFallBackManager.getInstance().getCurrentCameraType(), mCameraParams, srcFile, costTime);

        Log.i(TAG, String.format("onTakePhotoSuccess(%s)", srcFile));

        // The media scan request is sent before PhotoInfo reads the same file path.
        if (mPhotoVisibleToSystemAlbum) {
            notifySystem(srcFile);
        }

        //load PhotoInfo and call js module
        PhotoInfo photoInfo = loadPhotoInfo(srcFile);
        WritableMap map = Arguments.createMap();
        // PhotoInfo goes to JS as a JSON string under imageInfo, not as a native map, so JS must
        // parse it.
        map.putString("imageInfo", new Gson().toJson(photoInfo));
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onTakePhotoSuccess", map);
    }

    /**
     * check permission and start preview
     */
    public void startPreview() {
        SaLogger.debug(TAG, hashCode() + " startPreview");
        // The whole check runs in a posted task; camera permission, then storage permission, then
        // device support must pass in that order, and each failure becomes a CustomException with
        // its own code.
        post(() -> {
            //1、check permission
            Permission.checkCameraPermission()
                    .flatMap(result -> {
                        if (result) {
                            return Permission.checkStoragePermission();
                        } else {
                            return Observable.error(new CustomException(2001, "未获取到相机权限"));
                        }
                    })
                    //2、check device
                    .flatMap(result -> {
                        if (result) {
                            boolean hasCamera = CameraDeviceTools.hasCamera(mCameraParams.isUseFront());
                            return Observable.just(hasCamera);
                        } else {
                            return Observable.error(new CustomException(2002, "未获取到存储权限"));
                        }
                    })
                    .flatMap(result -> {
                        if (result) {
                            return Observable.just(true);
                        } else {
                            // 1002 means no front camera and 1001 no back camera, chosen by the
                            // lens saved in mCameraParams.
                            int errCode = mCameraParams.isUseFront() ? 1002 : 1001;
                            String errMsg = mCameraParams.isUseFront() ? "设备不支持前置摄像头" : "设备不支持后置摄像头";
                            return Observable.error(new CustomException(errCode, errMsg));
                        }
                    })
                    .onErrorReturn(error -> {
                        if (error instanceof CustomException) {
                            CustomException customException = (CustomException) error;
                            onStartPreviewFailed(customException.getErrorCode(), customException.getErrorMessage());
                        } else {
                            onStartPreviewFailed(3000, error.getMessage());
                        }
                        return false;
                    })
                    //3、 give callback or call
                    .subscribe(checkFinally -> {
                        if (checkFinally) {
                            // mIsPreview is not set here; it becomes true only when the camera
                            // later reports state 0.
                            mCameraView.startPreview("dj-59a50d5fd888be4a");
                        }
                    });
        });
    }

    public void stopPreview() {
        SaLogger.debug(TAG, hashCode() + " stopPreview");
        // Cleared at once so takePhoto rejects right away, while the camera stop itself is posted;
        // the method reference binds the mCameraView of this moment, not the one current when the
        // task runs.
        mIsPreview.set(false);
        post(mCameraView::stopPreview);
    }

    public void takePhoto() {
        // With no running preview, the capture fails with code 1000; it is still reported through
        // onTakePhotoFailed but never starts a fallback.
        if (!mIsPreview.get()) {
            onTakePhotoFailed(1000, "拍照异常，当前相机非预览状态");
            return;
        }

        if(mTakePhotoGuard ==null){
            // The guard gets the capture timeout from MRNCameraConfigHornUtils and this view as
            // its listener.
            mTakePhotoGuard = new TakePhotoGuard( getHandler(), MRNCameraConfigHornUtils.getCaptureTimeoutMs(),this);
        }
        boolean takePhotoSuccess = mTakePhotoGuard.takePhoto(getContext(), mCameraView);
        if (!takePhotoSuccess) {
            SaLogger.warn(TAG, "takePhoto rejected: already taking picture");
        }
    }

    public void toggleFlashLight(int flashCode) {
        AbsCameraView.FlashMode mode;
        // 1 maps to ON, 0 to OFF, and 2 or any unknown code to AUTO; the mode is saved in the
        // params first so a fallback view inherits it.
        switch (flashCode) {
            case 1:// 保持开灯
                mode = AbsCameraView.FlashMode.ON;
                break;
            case 0:// 保持关灯
                mode = AbsCameraView.FlashMode.OFF;
                break;
            case 2:// 自动开
            default:
                mode = AbsCameraView.FlashMode.AUTO;
        }
        mCameraParams.saveFlashMode(mode);
        mCameraView.setFlashMode(mCameraParams.getFlashMode());
    }

    public void toggleFrontCamera(boolean front) {
        // Switches only when the requested lens exists; otherwise it reports a 1002 or 1001
        // preview failure and keeps the current lens.
        if (CameraDeviceTools.hasCamera(front)) {
            mCameraParams.saveUseFront(front);
            mCameraView.toggleFrontCamera(mCameraParams.isUseFront());
        } else {
            int errCode = front ? 1002 : 1001;
            String errMsg = front ? "设备不支持前置摄像头" : "设备不支持后置摄像头";
            onStartPreviewFailed(errCode, errMsg);
        }
    }

    public void toggleOutputAspectMode(int outputAspectCode) {
        AbsCameraView.AspectType type;
        // 1 gives 3:4, 2 gives 1:1, and 0 or any other value gives 9:16; the params are saved
        // first so a fallback view inherits the choice.
        switch (outputAspectCode) {
            case 1:// 3:4
                type = AbsCameraView.AspectType.Vertical_3_4;
                break;
            case 2:// 1:1
                type = AbsCameraView.AspectType.Square;
                break;
            case 0:// 9:16
            default:
                type = AbsCameraView.AspectType.Vertical_9_16;
        }
        mCameraParams.saveAspectType(type);
        mCameraView.updateAspectType(mCameraParams.getAspectType());
    }

    private String encodeByBase64(File captureFile) {
        return Base64.encodeFile(captureFile.getAbsolutePath());
    }

    /**
     * Read only on host pause and resume; changing it does not start or stop preview by itself.
     */
    public void setAutoPreview(boolean enable) {
        mAutoPreview = enable;
    }

    public void setNeedOriginImageData(boolean needOriginImageData) {
        mNeedOriginImageData = needOriginImageData;
    }

    /**
     * Decides whether captured photos are sent to the media scanner.
     */
    public void setPhotoStorageType(boolean visibleToSystemAlbum) {
        mPhotoVisibleToSystemAlbum = visibleToSystemAlbum;
    }
}
