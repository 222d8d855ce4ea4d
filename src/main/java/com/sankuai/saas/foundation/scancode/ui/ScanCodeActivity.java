/*
 * General-purpose scanning screen that runs the camera through CameraManager on a SurfaceView.
 * RecognizerManager reads preview frames, and each zxing result it produces is converted and
 * passed to onGetScanResult in the base class. onResume checks camera permission and starts the
 * preview: with an existing surface the camera opens at once, otherwise surfaceCreated opens it
 * later. onPause tears everything down and turns the flashlight off, so each resume builds a fresh
 * CameraManager. The recognition rectangle is taken from the on-screen frame view and scaled into
 * preview resolution right after the preview starts.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.scancode.camera.CameraManager;
import com.sankuai.saas.foundation.scancode.camera.RecognizerManager;
import com.sankuai.saas.foundation.scancode.util.ConvertUtils;
import com.sankuai.saas.foundation.scancode.util.OffsetRect;
import com.sankuai.saas.foundation.scancode.util.Permission;
import com.sankuai.saas.foundation.scancode.util.Size;
import com.sankuai.saas.framework.annotation.Router;

/**
 * 通用扫码页面
 */
@Router(
        uri = "scan/page",
        dependencies = "scan/condition/checkScanParameter"
)
public class ScanCodeActivity extends AbsScanCodeActivity<SurfaceView> implements SurfaceHolder.Callback {

    private CameraManager cameraManager;
    private RecognizerManager recognizerManager;

    /**
     * volatile because it is set by surface callbacks and read from lifecycle methods.
     * startPreview uses it to choose between opening the camera now and waiting for
     * surfaceCreated.
     */
    private volatile boolean isHasSurface = false;
    private Camera camera;
    private OffsetRect recogArea;//扫码区域
    private View captureContainer;//整个界面
    private View recognizerView;//扫码位置框

    /**
     * Opens the driver, starts the preview and computes recogArea, and only then builds the
     * recognizer, whose constructor takes recogArea and the camera resolution. A null holder
     * throws only in debug mode and is otherwise ignored. If the camera is already open the method
     * returns early, so a late surfaceCreated cannot open it twice.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            if (SaContext.isDebugMode()) {
                throw new IllegalStateException("No SurfaceHolder provided");
            }
            return;
        }
        if (cameraManager.isOpen()) {
            SaLogger.warn("scancode", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            camera = cameraManager.openDriver(surfaceHolder);
            cameraManager.startPreview();
            initRecognitionArea();
            recognizerManager = new RecognizerManager(getCodeType(), camera, cameraManager.getCameraResolution(), recogArea, this::onRecognize);
            recognizerManager.startRecognize();
        } catch (Exception e) {
            SaLogger.errorWithThrowable("ScanCodeActivity", "initCamera exception", e);
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initRecognitionArea() {
        // 获得扫描框左上角的屏幕坐标
        int[] location = new int[2];
        recognizerView.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        int viewWidth = recognizerView.getWidth();
        int viewHeight = recognizerView.getHeight();

        // 获得整个界面的大小，横竖屏要调换
        int rootWidth = captureContainer.getWidth();
        int rootHeight = captureContainer.getHeight();

        // 转换成扫描框在相机预览分辨率中的坐标
        Size cameraResolution = cameraManager.getCameraResolution(); //横竖屏要调换
        // The axes are crossed: screen x scales by resolution height and screen y by resolution
        // width. With a 720x1280 root and a 1920x1080 resolution, viewX 180 gives 180*1080/720 =
        // 270 and viewY 320 gives 320*1920/1280 = 480, with integer division truncating. A root
        // that has not been laid out has width 0, and the resulting ArithmeticException ends in
        // initCamera's catch.
        int startX = viewX * cameraResolution.height / rootWidth;
        int startY = viewY * cameraResolution.width / rootHeight;
        int curWidth = viewWidth * cameraResolution.height / rootWidth;
        int curHeight = viewHeight * cameraResolution.width / rootHeight;
        recogArea = new OffsetRect(startX, startY, curWidth, curHeight);
    }

    private void startPreview() {
        // A new manager is made on every resume because stopPreview closes and discards the
        // previous one.
        cameraManager = new CameraManager();
        if (isHasSurface) {
            initCamera(mCameraView.getHolder());
        } else {
            // Waits for surfaceCreated, which then calls initCamera once the surface exists.
            mCameraView.getHolder().addCallback(this);
        }
    }

    private void stopPreview() {
        // Recognition is paused first, so it stops before the camera it reads from is stopped and
        // closed.
        pauseDecode();
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.closeDriver();
            cameraManager = null;
        }
        camera = null;
        if (recognizerManager != null) {
            recognizerManager = null;
        }

        // The callback is removed only while no surface exists. With a surface present it stays
        // registered, so surfaceDestroyed can still clear isHasSurface.
        if (!isHasSurface) {
            mCameraView.getHolder().removeCallback(this);
        }

        onToggleFlashLight(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureContainer = findViewById(R.id.capture_container);
        recognizerView = findViewById(R.id.capture_recognizer_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts only when permission is granted; if it is denied, no camera is
        // opened.
        Permission.checkCameraPermission().subscribe(hasPermission -> {
            if (hasPermission) {
                startPreview();
            }
        });
    }

    @Override
    protected void onToggleFlashLight(boolean isToggleOpen) {
        if (camera != null) {
            // The flash mode is changed between lock and unlock, and the preview is restarted
            // afterwards. unlock is in finally, so it runs even when reading or setting the
            // parameters throws.
            try {
                camera.lock();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(isToggleOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                SaLogger.errorWithThrowable("scancode", "set flash mode fail", e);
            } finally {
                camera.unlock();
            }
        }
    }

    @Override
    protected void pauseDecode() {
        if (recognizerManager != null) {
            recognizerManager.pauseRecognize();
        }
    }

    @Override
    protected void resumeDecode() {
        if (recognizerManager != null) {
            recognizerManager.resumeRecognize();
        }
    }

    @Override
    protected SurfaceView initCameraView() {
        return new SurfaceView(this);
    }

    @Override
    public @Nullable
    String activityId() {
        return "ScanCode";
    }

    @Override
    public @Nullable
    Object getProp(@NonNull String s) {
        return null;
    }

    @Override
    protected int getScanToolType() {
        return 1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated surfaceCreated from opening the camera again while the surface
        // is alive.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    /**
     * Given to RecognizerManager as a method reference, so the base class receives converted
     * results rather than zxing ones.
     */
    private void onRecognize(@NonNull com.google.zxing.Result feResult) {
        onGetScanResult(ConvertUtils.convertScanResult(feResult));
    }
}
