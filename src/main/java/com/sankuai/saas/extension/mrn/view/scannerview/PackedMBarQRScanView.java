/*
 * Adapts the MBar SDK's QRScanView to the IScannerView calls made by MRNScannerView and adds scan
 * reporting. Scan format and priority go to static DetectorConfig fields shared by every MBar
 * scanner, while bundle name, version and scan type feed the reports built by createReportValues.
 * The superclass decode manager is read by reflection so resumeScan and startPreview can stop or
 * start decoding, falling back to pausing or resuming the view. handleDecode forwards each result
 * to the registered handler, then sends a decode-time report and a used-barcode report; touches
 * feed a lazily created ScannerGestureManager, and layout requests are coalesced into one posted
 * pass.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.android.edfu.mbar.camera.MbardecodeManager;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarCameraState;
import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.meituan.android.edfu.mbar.util.MBarDynloader;
import com.meituan.android.edfu.mbar.util.Result;
import com.meituan.android.edfu.mbar.view.QRScanView;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.scancode.ui.MBarUtils;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReportValues;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;

import java.lang.reflect.Field;

class PackedMBarQRScanView extends QRScanView implements
    IScannerView<com.meituan.android.edfu.mbar.util.Result>,
    ScannerGestureManager.FocusCallback,
    QRScanView.IHandleDecodeResult {

    static {
        // Runs once when the class is first loaded, before any instance exists, with the context
        // from SaContext.
        MBarDynloader.init(SaContext.getContext());
    }

    private static final String LOG_TAG = PackedMBarQRScanView.class.getSimpleName();

    private String bundleName;
    private String bundleVersion;
    private int barCodeScanType;

    public PackedMBarQRScanView(Context context) {
        this(context, null);
    }

    public PackedMBarQRScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackedMBarQRScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnHandleScanResult(this);
        setOnTouchListener(this);
    }

    private ScannerGestureManager gestureManager;

    /**
     * Detector and SDK source are fixed to mbar; autoZoom and multiCodeScan are read from the
     * static DetectorConfig when the report is built.
     */
    private ScanCodeReportValues createReportValues() {
        ScanCodeReportValues reportValues = new ScanCodeReportValues();
        reportValues.putBundleVersion(bundleVersion);
        reportValues.putBundleName(bundleName);
        reportValues.putDetector("mbar");
        reportValues.putSdkSource("mbar");
        reportValues.putAutoZoom(DetectorConfig.autoZoom);
        reportValues.putMultiCodeScan(DetectorConfig.multiCodeScan);
        reportValues.putBarCodeScanType(barCodeScanType);
        return reportValues;
    }

    // 通过反射读取父类中的解码管理器
    private MbardecodeManager getMbarDecodeManager() {
        MbardecodeManager mbardecodeManager = null;
        try {
            // getSuperclass is taken from the runtime class, so the field must be declared on the
            // direct parent of the actual class; any failure, such as a missing field, is logged
            // and yields null.
            Field mbarDecoderManagerField = this.getClass().getSuperclass().getDeclaredField("mMbardecodeManager");
            mbarDecoderManagerField.setAccessible(true);
            mbardecodeManager = (MbardecodeManager) mbarDecoderManagerField.get(this);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("ex_mrn", "getMbarDecodeManager", e);
        }
        return mbardecodeManager;
    }

    /**
     * Camera state changes are ignored.
     */
    @Override
    public void handleCameraState(MbarCameraState state) {
    }

    /**
     * Set by setScanResultHandler and read once per result in handleDecode.
     */
    IScannerView.ScanResultHandler<Result> resultHandler;

    @Override
    public void setScanResultHandler(IScannerView.ScanResultHandler<Result> handler) {
        this.resultHandler = handler;
    }

    /**
     * True while a posted measureAndLayout has not yet run; keeps requestLayout from posting
     * duplicates.
     */
    private boolean layoutPending = false;

    /**
     * Re-measures and re-lays out at the current size and bounds, then clears layoutPending.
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

    @Override
    public void setCustomParams(String bundleName, String bundleVersion) {
        this.bundleName = bundleName;
        this.bundleVersion = bundleVersion;
    }

    @Override
    public void resumeScan() {
        // With a decode manager only decoding is stopped; without one the view is paused.
        MbardecodeManager decodeManager = this.getMbarDecodeManager();
        if (decodeManager != null) {
            decodeManager.stopDecode();
        } else {
            this.onPause();
        }
    }

    @Override
    public void startPreview() {
        MbardecodeManager mbarDecodeManager = this.getMbarDecodeManager();
        if (mbarDecodeManager != null) {
            mbarDecodeManager.startDecode();
        } else {
            this.onResume();
        }

        // Every call sends a start report; unlike the EBar view, it carries no detector strategy.
        restartPreview();
        ScanCodeReportValues reportValues = createReportValues();
        ScanCodeReporter.reportStartDecode(false, reportValues);
    }

    @Override
    public void setAutoZoom(boolean onOff) {
        // Toggles the MBar flash light on each call.
        toggleFlashLight();
    }

    @Override
    public void setAutoPreview(boolean onOff) {
        // Static flag, so it applies to every MBar scanner and shows up in later reports.
        DetectorConfig.autoZoom = onOff;
    }

    /**
     * Stays false until setFlashLightOn; until then setEnableAutoZoomer skips its report on
     * permission-triggered starts.
     */
    private boolean autoPreview = false;

    @Override
    public void setFlashLightOn(boolean autoStartFocus) {
        this.autoPreview = autoStartFocus;
    }

    @Override
    public void setEnableManualFocus(boolean enable) {
        if (gestureManager == null) {
            gestureManager = new ScannerGestureManager(this, this);
        }
        gestureManager.setFocusEnabled(enable);
    }

    @Override
    public void setScanCodeType(int scanType) {
        this.barCodeScanType = scanType;
    }

    @Override
    public void setScanFormat(int format) {
        // Static detector settings written by MRNScannerView.applyScanConfig; the last view to
        // apply its type sets them for every MBar scanner.
        DetectorConfig.scanFormat = format;
    }

    @Override
    public void setScanPriority(int priority) {
        DetectorConfig.scanPriority = priority;
    }

    @Override
    public void handleDecode(com.meituan.android.edfu.mbar.util.Result result) {
        // A local copy keeps the check and the call on the same handler; the handler runs before
        // any reporting.
        IScannerView.ScanResultHandler<Result> handler = resultHandler;
        if (handler != null) {
            handler.onScanResult(result);
        }

        String[] resultTypes = MBarUtils.getBarcodeFormat(result);

        // First report carries the full result as JSON for decode timing.
        ScanCodeReportValues reportValues = this.createReportValues();
        reportValues.putDetectedBarcodeTypes(resultTypes);
        reportValues.putScanResult(GsonUtils.toJson(result));
        ScanCodeReporter.reportDecodeCostTime(false, reportValues);
        // Second report describes the barcode that was used: its text and single format, plus
        // every detected format.
        ScanCodeReportValues reportValues2 = new ScanCodeReportValues();
        reportValues2.putBundleVersion(bundleVersion);
        reportValues2.putBundleName(bundleName);
        reportValues2.putDetector("mbar");
        reportValues2.putSdkSource("mbar");
        reportValues2.putScanSourceType(0);
        reportValues2.putScanScene(1);
        reportValues2.putBarCodeScanType(barCodeScanType);
        reportValues2.putDetectedBarcodeTypes(resultTypes);
        reportValues2.putUsedBarcodeValue(result.getText());
        reportValues2.putUsedBarcodeType(MBarUtils.getBarcodeFormat(result.getCodeformat()));
        ScanCodeReporter.reportUsedBarcode(reportValues2);
    }

    /**
     * Set after the first start report from setEnableAutoZoomer and never reset, so that path
     * reports at most once per view.
     */
    private boolean startReported = false;

    @Override
    public void setEnableAutoZoomer(boolean startAfterPermissionGrant) {
        // The view is resumed on every call; only the report depends on the checks below.
        onResume();

        if (startAfterPermissionGrant && !autoPreview) {
            return;
        }

        if (!startReported) {
            startReported = true;
            ScanCodeReportValues reportValues = createReportValues();
            ScanCodeReporter.reportStartDecode(false, reportValues);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shared with setEnableManualFocus, so the enabled flag set there applies here.
        if (gestureManager == null) {
            gestureManager = new ScannerGestureManager(this, this);
        }
        return gestureManager.handleTouch(v, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes straight to onTouch and counts as consumed; super's dispatch is not
        // run.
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
