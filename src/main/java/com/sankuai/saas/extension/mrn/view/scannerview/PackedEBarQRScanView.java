/*
 * Adapts the EBar SDK scanner view to the IScannerView calls made by MRNScannerView and adds scan
 * reporting. Bundle name, version and scan type set through the setters feed createReportValues,
 * and fillDetectorInfo then stamps detector names taken from the SDK or from a decode result.
 * Decode results arrive in handleDecode, which passes them to the registered handler before
 * sending a decode-time report and a used-barcode report. Touches go to a lazily created
 * ScannerGestureManager for manual focus, and layout requests are coalesced into one posted
 * measure and layout pass.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.saas.foundation.ebar.CameraFlashState;
import com.sankuai.saas.foundation.ebar.EBarScannerView;
import com.sankuai.saas.foundation.ebar.decode.EBarDecodeManager;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;
import com.sankuai.saas.foundation.ebar.util.Result;
import com.sankuai.saas.foundation.scancode.ui.ebar.EBarUtils;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReportValues;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;

class PackedEBarQRScanView extends EBarScannerView implements
    IScannerView<com.sankuai.saas.foundation.ebar.util.Result>, ScannerGestureManager.FocusCallback, EBarScannerView.IHandleDecodeResult {

    /**
     * Camera flash state changes are ignored.
     */
    @Override
    public void handleCameraState(CameraFlashState state) {
    }

    @Override
    public void setScanCodeType(int scanType) {
        // Stored only for reports; decoding here does not read it.
        this.barCodeScanType = scanType;
    }

    @Override
    public void setScanResultHandler(IScannerView.ScanResultHandler<Result> handler) {
        this.resultHandler = handler;
    }

    private static final String LOG_TAG = PackedEBarQRScanView.class.getSimpleName();

    private String bundleName;
    private String bundleVersion;
    private int barCodeScanType;
    /**
     * True while a posted measureAndLayout has not yet run; keeps requestLayout from queuing more
     * than one.
     */
    private boolean layoutPending = false;

    public PackedEBarQRScanView(Context context) {
        this(context, null);
    }

    public PackedEBarQRScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackedEBarQRScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers this object for both decode results and touches, so handleDecode and onTouch
        // are wired from construction.
        setOnHandleScanResult(this);
        setOnTouchListener(this);
    }

    /**
     * Created on first use by setEnableManualFocus or onTouch and shared by both; focus stays off
     * until setFocusEnabled(true).
     */
    private ScannerGestureManager gestureManager;

    /**
     * Base report for every event; the detector value mlkit is a default that fillDetectorInfo may
     * overwrite.
     */
    private ScanCodeReportValues createReportValues() {
        ScanCodeReportValues reportValues = new ScanCodeReportValues();
        reportValues.putBundleVersion(bundleVersion);
        reportValues.putBundleName(bundleName);
        reportValues.putDetector("mlkit");
        reportValues.putSdkSource("ebar");
        reportValues.putAutoZoom(DetectorConfig.autoZoom);
        reportValues.putMultiCodeScan(DetectorConfig.multiCodeScan);
        reportValues.putBarCodeScanType(barCodeScanType);
        return reportValues;
    }

    private IScannerView.ScanResultHandler<Result> resultHandler;

    /**
     * Returns the superclass decode manager, which can be null; callers fall back to onPause or
     * onResume.
     */
    private EBarDecodeManager getDecodeManager() {
        return this.mEBarDecodeManager;
    }

    /**
     * Re-measures at the current width and height and re-lays out at the current bounds, then
     * clears layoutPending so the next requestLayout can post again.
     */
    private void measureAndLayout() {
        int newWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int newHeight = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int left = getLeft();
        int top = getTop();
        int right = getRight();
        int bottom = getBottom();

        Log.d(LOG_TAG, String.format(this.hashCode() + " requestLayout mW=%s,mH=%s,left=%s,top=%s,right=%s,bottom=%s",
            newWidth, newHeight, left, top, right, bottom));

        measure(newWidth, newHeight);
        layout(left, top, right, bottom);
        layoutPending = false;
    }

    /**
     * Returns null for a null report and otherwise the same object after setting its detector
     * fields.
     */
    private ScanCodeReportValues fillDetectorInfo(ScanCodeReportValues reportValues, com.sankuai.saas.foundation.ebar.util.Result result) {
        if (reportValues == null) {
            return null;
        }

        String[] decoderNames = getDecoderNames();
        // Null or empty names leave the detector unchanged. One name sets strategy 1 and that
        // name; two or more set strategy 2 and join them with underscores, so {a, b, c} gives
        // a_b_c: the loop adds b and the final append adds c.
        if (decoderNames != null && decoderNames.length != 0) {
            if (decoderNames.length == 1) {
                reportValues.putDetectorStrategy(1);
                reportValues.putDetector(decoderNames[0]);
            } else {
                reportValues.putDetectorStrategy(2);
                StringBuilder detectorBuilder = new StringBuilder(decoderNames[0]);
                for (int i = 1; i < decoderNames.length - 1; ++i) {
                    detectorBuilder.append("_");
                    detectorBuilder.append(decoderNames[i]);
                }
                detectorBuilder.append("_");
                detectorBuilder.append(decoderNames[decoderNames.length - 1]);
                reportValues.putDetector(detectorBuilder.toString());
            }
        }

        // A decode result's decoder name takes precedence over the joined list.
        if (result != null) {
            reportValues.putDetector(result.decoderName);
        }

        return reportValues;
    }

    @Override
    public void setCustomParams(String bundleName, String bundleVersion) {
        this.bundleName = bundleName;
        this.bundleVersion = bundleVersion;
    }

    @Override
    public void resumeScan() {
        // With a decode manager only decoding is stopped; without one the whole view is paused.
        EBarDecodeManager decodeManager = this.getDecodeManager();
        if (decodeManager != null) {
            decodeManager.stopDecode();
        } else {
            this.onPause();
        }
    }

    @Override
    public void startPreview() {
        EBarDecodeManager decodeManager = this.getDecodeManager();
        if (decodeManager != null) {
            decodeManager.startDecode();
        } else {
            this.onResume();
        }

        // restart runs after decoding is started or the view resumed; every call sends a start
        // report, unlike setEnableAutoZoomer, which reports once.
        restart();
        ScanCodeReportValues reportValues = createReportValues();
        fillDetectorInfo(reportValues, null);
        ScanCodeReporter.reportStartDecode(false, reportValues);
    }

    @Override
    public void setAutoZoom(boolean onOff) {
        flashLight();
    }

    @Override
    public void setAutoPreview(boolean onOff) {
        // Writes a static EBar config flag, so it affects every EBar scanner.
        EBarDetectorConfig.autoZoomerTrigger = onOff;
    }

    @Override
    public void setFlashLightOn(boolean autoStartFocus) {
        // Kept as autoPreview, which setEnableAutoZoomer checks.
        this.autoPreview = autoStartFocus;
    }

    @Override
    public void setEnableManualFocus(boolean enable) {
        // Lazy creation here and in onTouch reuses one manager, so the enabled flag survives.
        if (gestureManager == null) {
            gestureManager = new ScannerGestureManager(this, this);
        }
        gestureManager.setFocusEnabled(enable);
    }

    @Override
    public void handleDecode(com.sankuai.saas.foundation.ebar.util.Result result) {
        // A local copy keeps the null check and the call on the same handler even if
        // setScanResultHandler runs in between.
        IScannerView.ScanResultHandler<Result> handler = this.resultHandler;
        // The handler runs before any reporting, so MRNScannerView gets the text even if a later
        // report step throws.
        if (handler != null) {
            handler.onScanResult(result);
        }

        String[] resultTypes = EBarUtils.getBarcodeFormat(result);

        // First report carries the full result as JSON for decode timing.
        ScanCodeReportValues reportValues = this.createReportValues();
        reportValues.putDetectedBarcodeTypes(resultTypes);
        reportValues.putScanResult(GsonUtils.toJson(result));
        fillDetectorInfo(reportValues, result);
        ScanCodeReporter.reportDecodeCostTime(false, reportValues);
        // Second report describes the barcode that was used: its text and single format, plus
        // every detected format.
        ScanCodeReportValues reportValues2 = new ScanCodeReportValues();
        reportValues2.putBundleVersion(bundleVersion);
        reportValues2.putBundleName(bundleName);
        reportValues2.putSdkSource("ebar");
        fillDetectorInfo(reportValues2, result);
        reportValues2.putScanSourceType(0);
        reportValues2.putScanScene(1);
        reportValues2.putBarCodeScanType(barCodeScanType);
        reportValues2.putDetectedBarcodeTypes(resultTypes);
        reportValues2.putUsedBarcodeValue(result.getText());
        reportValues2.putUsedBarcodeType(EBarUtils.getBarcodeFormat(result.getCodeFormat()));
        ScanCodeReporter.reportUsedBarcode(reportValues2);

    }

    /**
     * False until setFlashLightOn sets it.
     */
    private boolean autoPreview;
    /**
     * Set after the first start report from setEnableAutoZoomer and never reset, so that path
     * reports at most once per view.
     */
    private boolean startReported;

    @Override
    public void setEnableAutoZoomer(boolean startAfterPermissionGrant) {
        // The view is resumed on every call, before the report decision.
        onResume();

        // Only the report is skipped: a permission-triggered start with autoPreview off still
        // resumes the view.
        if (startAfterPermissionGrant && !autoPreview) {
            return;
        }

        if (!startReported) {
            startReported = true;
            ScanCodeReportValues reportValues = createReportValues();
            fillDetectorInfo(reportValues, null);
            ScanCodeReporter.reportStartDecode(false, reportValues);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureManager == null) {
            gestureManager = new ScannerGestureManager(this, this);
        }
        // Returns false while focus is disabled, otherwise true.
        return gestureManager.handleTouch(v, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes straight to onTouch and counts as consumed; super's dispatch is not
        // run, so child views of this view receive no touch events.
        onTouch(this, ev);
        return true;
    }

    @Override
    public void requestLayout() {
        // Coalesces repeated requests into one measureAndLayout posted to the view's message
        // queue.
        super.requestLayout();
        if (!layoutPending) {
            layoutPending = true;
            post(this::measureAndLayout);
        }
    }
}
