// Stand-in for the MBar barcode engine's scan view: the Edfu camera view and the ZXing decode worker, wired as the engine's page does.
package com.meituan.android.edfu.mbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager;
import com.meituan.android.edfu.edfucamera.cameraview.EdfuCameraView;
import com.meituan.android.edfu.mbar.camera.MbardecodeManager;
import com.meituan.android.edfu.mbar.camera.decode.DecodeCallback;
import com.meituan.android.edfu.mbar.camera.decode.impl.CallBackResult;
import com.meituan.android.edfu.mbar.camera.decode.impl.MBarParameter;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarCameraState;
import com.meituan.android.edfu.mbar.util.BarcodeFormat;
import com.meituan.android.edfu.mbar.util.MbarConfig;
import com.meituan.android.edfu.mbar.util.Result;

public class QRScanView extends FrameLayout {

    /** Gets each decoded result and camera state change. */
    public interface IHandleDecodeResult {
        void handleCameraState(MbarCameraState state);

        void handleDecode(Result result);
    }

    private final EdfuCameraSurface cameraView;
    private final EdfuCameraManager cameraController;
    /** Read by name (reflection) by scan views that extend this one. */
    private final MbardecodeManager mMbardecodeManager;
    private final MbarCameraState cameraState = new MbarCameraState();
    private MbarConfig config;
    private IHandleDecodeResult handler;

    public QRScanView(Context context) {
        this(context, null);
    }

    public QRScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cameraView = new EdfuCameraSurface(context);
        cameraView.setFacing(EdfuCameraView.FACING_BACK);
        cameraController = cameraView.getCameraController();
        cameraController.setOneShotMode(false);
        mMbardecodeManager = new MbardecodeManager(context.getApplicationContext(), new DecodeCallback() {
            @Override
            public void onDecodeSuccess(CallBackResult callBackResult) {
                Result result = new Result(callBackResult.result, BarcodeFormat.QR_CODE);
                result.isMultiCodeScan = callBackResult.isMulticodeScan;
                result.multiCodeResult = callBackResult.multiCodeResult;
                result.imgWidth = callBackResult.width;
                result.imgHeight = callBackResult.height;
                result.setCodeformat(callBackResult.format);
                mMbardecodeManager.stopDecode();
                if (handler != null) {
                    handler.handleDecode(result);
                }
            }

            @Override
            public void onDecodeFail() {
                cameraController.requestFrameWithBuffer();
            }

            @Override
            public void onNeedMBarZoom(float scale) {
                cameraController.setZoomFactor(scale);
            }

            @Override
            public void onNeedCameraStrategy(MBarParameter parameter) {
            }
        });
        cameraView.setCameraDataCallback((data, width, height, stride, imageFormat, orientation) ->
                mMbardecodeManager.decodeFrame(data, width, height, false, null, null, false));
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setConfig(MbarConfig config) {
        this.config = config;
        if (config != null && config.getHint() != null) {
            cameraView.setPrivacyToken(config.getHint());
        }
    }

    public MbarConfig getConfig() {
        return config;
    }

    public void setOnHandleScanResult(IHandleDecodeResult handler) {
        this.handler = handler;
    }

    public void restartPreview() {
        cameraView.startPreview();
    }

    public void restartDecode() {
        mMbardecodeManager.startDecode();
        cameraController.requestFrameWithBuffer();
    }

    /** Starts the camera preview and decoding again, as when the page comes back. */
    public void onResume() {
        restartPreview();
        restartDecode();
    }

    public void onPause() {
        mMbardecodeManager.stopDecode();
        cameraView.stopPreview();
    }

    public void onDestroy() {
        cameraView.releaseCamera();
        mMbardecodeManager.release();
    }

    /** Turns the flash on or off, where the camera has one, and reports the state. */
    public void toggleFlashLight() {
        if (cameraView.getPreviewStart() && cameraController.isFlashLightSupported()) {
            cameraState.flashOn = !cameraState.flashOn;
            cameraView.setFlash(cameraState.flashOn ? 2 : 0);
        }
        if (handler != null) {
            handler.handleCameraState(cameraState);
        }
    }

    /** Focuses the camera on the tapped point of this view. */
    public void setFocusArea(android.graphics.Point point, boolean triggerFocus) {
        cameraController.setFocusArea(point.x, point.y, getWidth(), getHeight(), triggerFocus);
    }
}
