/*
 * Hosts a camera barcode scanner as a React Native view. The constructor picks one of two packed
 * scanner views, adds it as the only child and hands it the JS bundle name and version for
 * reporting. Window attach and host resume request camera permission when autoPreview is set; a
 * grant applies the scan configuration and resumes the child through setEnableAutoZoomer, and a
 * denial emits onPreviewFailed. Decoded text reaches JS as an onResult event through the result
 * handler registered at creation. Detach and host pause pause the child, host destroy destroys it,
 * and the lifecycle listener is held only between attach and detach.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.app.Activity;
import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.edfu.mbar.util.MbarConfig;
import com.meituan.android.edfu.mbar.util.Result;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.ebar.util.EBarScannerConfig;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.util.ScannerUtils;
import com.sankuai.saas.foundation.scancode.util.Permission;

public class MRNScannerView extends ReactViewGroup implements LifecycleEventListener {

    private static final String LOG_TAG = MRNScannerView.class.getSimpleName();
    /**
     * Value sent as code in onPreviewFailed when camera permission is denied; it is the only code
     * this class sends.
     */
    private static final int PREVIEW_FAILED_CODE = 1;

    /**
     * The single child, either the EBar or the MBar packed view; most public control methods here
     * forward to it.
     */
    private final IScannerView scannerView;
    /**
     * True by default, so attaching to a window requests permission and resumes the child unless
     * JS turns it off first; it also gates the host pause and resume handling.
     */
    private boolean autoPreview = true;
    /**
     * Scan type code from JS; applyScanConfig maps it to a format and a priority and also stores
     * it raw in the child for reports.
     */
    private int rawCodeType;

    public MRNScannerView(ThemedReactContext context) {
        super(context);
        // ScannerUtils.useEBarScanner decides the SDK once per view; the choice cannot change
        // later because scannerView is final.
        if (ScannerUtils.useEBarScanner()) {
            PackedEBarQRScanView eBarQRScanView = createEBarScanView();
            addView(eBarQRScanView);
            this.scannerView = eBarQRScanView;
        } else {
            PackedMBarQRScanView mbarQRScanView = createMBarScanView();
            addView(mbarQRScanView);
            this.scannerView = mbarQRScanView;
        }

        // Bundle name and version stay empty strings when the current activity is not an
        // IMRNActivity, and the name stays empty when it has no bundle.
        Activity activity = context.getCurrentActivity();
        String bundleName = "";
        String bundleVersion = "";
        if (activity instanceof IMRNActivity) {
            IMRNActivity mrnActivity = (IMRNActivity) activity;
            MRNJsBundle mrnJsBundle = mrnActivity.getMRNJsBundle();
            bundleName = mrnJsBundle != null ? mrnJsBundle.getBundleName() : "";
            bundleVersion = mrnActivity.getMRNJsBundleVersion();
        }

        scannerView.setCustomParams(bundleName, bundleVersion);
    }

    /**
     * Emits onPreviewFailed to JS, targeted at this view's React tag; the cast holds because the
     * constructor receives a ThemedReactContext.
     */
    private void sendPreviewFailed(int code) {
        WritableMap event = Arguments.createMap();
        event.putInt("code", code);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPreviewFailed", event);
    }

    /**
     * Emits onResult carrying the decoded text, targeted at this view's React tag.
     */
    private void sendResult(String decodeResult) {
        WritableMap event = Arguments.createMap();
        event.putString("result", decodeResult);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onResult", event);
    }

    /**
     * Builds the MBar child and routes its decode results to onMBarResult; createEBarScanView does
     * the same for EBar with onEBarResult.
     */
    private PackedMBarQRScanView createMBarScanView() {
        PackedMBarQRScanView qrScanView = new PackedMBarQRScanView(getContext());
        qrScanView.setConfig((new MbarConfig.Builder().setPrivacyToken("YOUR_PRIVACY_TOKEN").build()));
        qrScanView.setScanResultHandler(this::onMBarResult);
        return qrScanView;
    }

    private PackedEBarQRScanView createEBarScanView() {
        PackedEBarQRScanView qrScanView = new PackedEBarQRScanView(getContext());
        qrScanView.setConfig((new EBarScannerConfig.Builder().setPrivacyToken("YOUR_PRIVACY_TOKEN").build()));
        qrScanView.setScanResultHandler(this::onEBarResult);
        return qrScanView;
    }

    /**
     * Callback for requestCameraPermission. On a grant the config is reapplied before
     * setEnableAutoZoomer resumes the child; in both packed views that call skips the one-time
     * start report when startAfterPermissionGrant is true and the child's own autoPreview flag is
     * false.
     */
    private void onPermissionResult(boolean startAfterPermissionGrant, Boolean permissionGranted) {
        if (permissionGranted) {
            applyScanConfig();
            scannerView.setEnableAutoZoomer(startAfterPermissionGrant);
        } else {
            sendPreviewFailed(PREVIEW_FAILED_CODE);
        }
    }

    /**
     * Pushes rawCodeType to the child as report type, format and priority; it runs before each
     * start so the detector sees the latest value.
     */
    private void applyScanConfig() {
        scannerView.setScanCodeType(rawCodeType);

        // 3、4 使用格式 0, 并分别设置扫码优先级 1、2
        int type = 0, priority = 0;
        // Traces: 0 to 2 pass through as the format with priority 0, so 2 gives format 2 and
        // priority 0. Values outside 0 to 4, including negatives, set format 0 and leave the
        // previously set priority in place.
        if (rawCodeType >= 0 && rawCodeType <= 4) {
            if (rawCodeType == 3) {
                priority = 1;
            }
            else if (rawCodeType == 4) {
                priority = 2;
            }
            else {
                type = rawCodeType;
            }
            scannerView.setScanFormat(type);
            scannerView.setScanPriority(priority);
        } else {
            scannerView.setScanFormat(0);
        }
    }

    /**
     * Explicit start from JS; unlike the attach and resume paths it does not check camera
     * permission.
     */
    public void startScanning() {
        applyScanConfig();
        scannerView.startPreview();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        SaLogger.debug(LOG_TAG, this.hashCode() + " onAttachedToWindow");
        ((ThemedReactContext) getContext()).addLifecycleEventListener(this);
        if (autoPreview) {
            requestCameraPermission(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SaLogger.debug(LOG_TAG, this.hashCode() + " onDetachedFromWindow");
        ((ThemedReactContext) getContext()).removeLifecycleEventListener(this);
        // Detaching only pauses the child; it is destroyed only in onHostDestroy.
        stopPreview();
    }

    @Override
    public void onHostDestroy() {
        SaLogger.debug(LOG_TAG, this.hashCode() + " onHostDestroy call  mQRScanView.onDestroy");
        scannerView.onDestroy();
    }

    @Override
    public void onHostPause() {
        SaLogger.debug(LOG_TAG, this.hashCode() + " onHostPause call  mQRScanView.onPause");
        // With autoPreview off, pausing and resuming the camera is left to calls from JS.
        if (autoPreview) {
            scannerView.onPause();
        }
    }

    @Override
    public void onHostResume() {
        SaLogger.debug(LOG_TAG, this.hashCode() + " onHostResume call mQRScanView.onResume");
        if (autoPreview) {
            applyScanConfig();
            requestCameraPermission(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The child fills this view exactly from its own origin, whatever its layout params are.
        scannerView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child gets EXACTLY specs at the sizes carried by the incoming specs, so it matches
        // the size this view was given.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        scannerView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoPreview(boolean autoPreview) {
        // Also forwarded through setFlashLightOn, which both packed views store as their own
        // autoPreview flag, read later by setEnableAutoZoomer.
        this.autoPreview = autoPreview;
        scannerView.setFlashLightOn(autoPreview);
    }

    public void setRawCodeType(int rawCodeType) {
        this.rawCodeType = rawCodeType;
        // Applied at once, as well as again before every later start.
        applyScanConfig();
    }

    private void onMBarResult(Result result) {
        sendResult(result.getText());
    }

    private void onEBarResult(com.sankuai.saas.foundation.ebar.util.Result result) {
        sendResult(result.getText());
    }

    public void requestCameraPermission(boolean startAfterPermissionGrant) {
        // Each call starts a new permission check and subscription; the outcome is handled in
        // onPermissionResult.
        Permission.checkCameraPermission().subscribe((b) -> onPermissionResult(startAfterPermissionGrant, b));
    }

    public void stopDecode() {
        // Forwards to the child's resumeScan, which in both packed views stops decoding on the
        // decode manager, or pauses the child when no manager is available.
        scannerView.resumeScan();
    }

    public void setFlashLight(boolean onOff) {
        // Forwards to the child's setAutoZoom, which in both packed views calls the SDK's
        // flash-light toggle.
        scannerView.setAutoZoom(onOff);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always returns false so touches pass down to the child, which handles tap and long-press
        // focus.
        super.onInterceptTouchEvent(ev);
        return false;
    }

    public void setAutoZoom(boolean onOff) {
        // Forwards to the child's setAutoPreview, which writes a static detector flag shared by
        // every scanner of that SDK.
        scannerView.setAutoPreview(onOff);
    }

    public void setEnableManualFocus(boolean enableManualFocus) {
        scannerView.setEnableManualFocus(enableManualFocus);
    }

    public void stopPreview() {
        // Pauses the child; detach uses the same call.
        scannerView.onPause();
    }

}
