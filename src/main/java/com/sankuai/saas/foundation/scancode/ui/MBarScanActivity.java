/*
 * Implements the scanning screen on the mbar camera view. Decode callbacks arrive in handleDecode:
 * a single code is reported and returned through onGetScanResult at once, while several codes
 * pause decoding, hide the scan frame and show a list whose listener returns the chosen code or
 * resumes scanning. The mIsSetPause flag separates pauses requested by the screen itself (dialog,
 * picker, code list) from lifecycle pauses, so onResume restarts the camera only after the latter.
 * Resuming first checks camera permission, and after a denial the next resume closes the screen
 * with a null result. onDestroy releases the camera view and the dynamically loaded mbar library.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.edfu.mbar.camera.decode.MBarResult;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarCameraState;
import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.meituan.android.edfu.mbar.util.MBarDynloader;
import com.meituan.android.edfu.mbar.util.MbarConfig;
import com.meituan.android.edfu.mbar.util.Result;
import com.meituan.android.edfu.mbar.util.StatisticsUtil;
import com.meituan.android.edfu.mbar.view.QRScanView;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.LogHornConfig;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.log.LxService;
import com.sankuai.saas.foundation.log.model.LxBean;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.ui.component.MultiCodeResultView;
import com.sankuai.saas.foundation.scancode.util.Permission;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReportValues;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Router;

import java.util.HashMap;
import java.util.Map;

/**
 * mbar扫码实现
 */
@Router(uri = "mBarScan/page")
public class MBarScanActivity extends AbsScanCodeActivity<QRScanView> implements QRScanView.IHandleDecodeResult {
    /**
     * Format values passed to the mbar configuration and reports; getScanFormatValue maps the
     * intent code type onto them.
     */
    private static final int SCAN_FORMAT_ALL = 0;
    private static final int SCAN_FORMAT_QR = 1;
    private static final int SCAN_FORMAT_BAR = 2;

    // contentContainerView
    private View mContentContainerView;
    // 二维码结果展示view
    private MultiCodeResultView mMultiCodeResultView;
    // edfu的解码结果
    private Result tempResult;

    // 记录状态，用于权限拒绝后用户退出
    private boolean hasRejectNoPermission = false;

    // 主动设置暂停，用于区分Activity生命周期中的暂停
    private boolean mIsSetPause = false;

    /**
     * Camera state changes are deliberately ignored; only decode results drive this screen.
     */
    @Override
    public void handleCameraState(MbarCameraState mbarCameraState) {

    }

    @Override
    public void handleDecode(Result result) {
        if (result == null) {
            return;
        }
        SaLogger.debug("onDecodeSuccess", "isMulti : " + result.isMultiCodeScan + " result : " + result.getText());
        MBarResult mFirstResult = MBarUtils.getFirstMBarResult(result);
        if (mFirstResult == null) {
            return;
        }
        // 详细log
        CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("ScanCode")
                .setEvent("onDecodeSuccess")
                .setLevel(3)
                .setType(0)
                .putValue("resultSize", result.multiCodeResult.size())
                .putValue("result", convertResult2String(result))
                .setTitle("【扫码】扫码成功")
                .report();
        // The decode-success report covers every detected code and the raw result as JSON, whether
        // one or many were found.
        ScanCodeReportValues values = createReportValues();
        values.putDetectedBarcodeTypes(MBarUtils.getBarcodeFormat(result));
        values.putScanResult(GsonUtils.toJson(result));
        ScanCodeReporter.reportDecodeCostTime(true, values);

        // multiType is 1 when the frame held more than one code, 0 otherwise.
        boolean isManyResult = MBarUtils.hasMultiCode(result);
        Map<String, Object> params = new HashMap<>();
        params.put("multiType", isManyResult ? 1 : 0);

        LxBean.Builder builder = new LxBean.Builder()
                .setChannelName("shangou_online_m")
                .setPageInfoKey(LX_PAGE_INFO)
                .setBid(LX_MV_SCAN_SUCCESS_CID)
                .addLabs(params);
        BundlePlatform
                .getService(LxService.class)
                .report(1, builder.build());
        // Stored so that onSelectedResult can later report all detected types together with the
        // one the user picked.
        tempResult = result;
        if (isManyResult) {
            // With several codes, scanning pauses and the scan frame is hidden while the list
            // overlay shows the candidates, positioned using the image width.
            pauseDecode();
            mContentContainerView.setVisibility(View.GONE);
            mMultiCodeResultView.updateData(result.imgWidth, result.multiCodeResult);
        } else {
            // With one code, the usage report and the result go out immediately, which finishes
            // the activity.
            ScanCodeReportValues usedReportValues = createUsedReportValues(result, mFirstResult);
            ScanCodeReporter.reportUsedBarcode(usedReportValues);
            onGetScanResult(new ScanResult.Builder()
                    .setCode(mFirstResult.result)
                    .setCodeType((int) mFirstResult.type)
                    .setCodeTypeStr(MBarUtils.getBarcodeFormat((int) mFirstResult.type))
                    .build());
        }
    }
    
    /**
     * Callbacks from the code list: a selection ends the scan with that code, and dismissing the
     * list restores the scan frame and resumes decoding.
     */
    private MultiCodeResultView.MultiListener multiListener = new MultiCodeResultView.MultiListener() {
        @Override
        public void onSelectedResult(MBarResult result) {
            if (result == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // 切片扫码识别用户选择result
            params.put("codeType", result.type);
            LxBean.Builder builder = new LxBean.Builder()
                    .setChannelName("shangou_online_m")
                    .setPageInfoKey(LX_PAGE_INFO)
                    .setBid(LX_MV_CONFIRM_RESULT_CID)
                    .addLabs(params);
            BundlePlatform
                .getService(LxService.class)
                .report(1, builder.build());

            //详细log
            if (LogHornConfig.isScannerDetailLogEnabled()) {
                CodeLogger.obtainMessage()
                        .setScene("app")
                        .setModule("ScanCode")
                        .setEvent("onSelectedResult")
                        .setLevel(2)
                        .setType(0)
                        .putValue("result", result.result)
                        .setTitle("【相机扫码】扫码结果 - 完成选码")
                        .report();
            }
            // Relies on tempResult from the handleDecode call that opened this list.
            ScanCodeReportValues usedReportValues = createUsedReportValues(tempResult, result);
            ScanCodeReporter.reportUsedBarcode(usedReportValues);
            onGetScanResult(new ScanResult.Builder()
                    .setCode(result.result)
                    .setCodeType((int) result.type)
                    .setCodeTypeStr(MBarUtils.getBarcodeFormat((int) result.type))
                    .build());
        }

        @Override
        public void onResultViewHide() {
            // The container is shown again before resumeDecode, whose enableResumeDecode check
            // requires the list to be hidden.
            mContentContainerView.setVisibility(View.VISIBLE);
            resumeDecode();
        }
    };

    /**
     * Joins every decoded value with a trailing comma, for example codes A and B give "A,B,"; a
     * null or empty list gives a fixed placeholder message.
     */
    private String convertResult2String(Result result) {
        if (result == null || CollectionUtils.isEmpty(result.multiCodeResult)) {
            return "结果为空";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.multiCodeResult.size(); i++) {
            sb.append(result.multiCodeResult.get(i).result);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Base report values for decode start and decode success, tagged "mbar" for both detector and
     * SDK.
     */
    private ScanCodeReportValues createReportValues() {
        ScanCodeReportValues values = new ScanCodeReportValues();
        values.putBundleName(mBizBundleName);
        values.putBundleVersion(mBizBundleVersion);
        values.putDetector("mbar");
        values.putSdkSource("mbar");

        values.putAutoZoom(DetectorConfig.logEnabled);
        // mbar多码扫码开关, 是否一张图识别一个或多个码
        values.putMultiCodeScan(DetectorConfig.testMode);
        values.putBarCodeScanType(getScanFormatValue());
        return values;
    }

    /**
     * Usage report for the code actually returned: all detected types from the full result, plus
     * the value and type of the chosen entry.
     */
    private ScanCodeReportValues createUsedReportValues(Result result, MBarResult mFirstResult) {
        ScanCodeReportValues values = new ScanCodeReportValues();
        values.putBundleVersion(mBizBundleVersion);
        values.putBundleName(mBizBundleName);
        values.putDetector("mbar");
        values.putSdkSource("mbar");
        values.putScanSourceType(0); // 相机扫码来源
        values.putScanScene(0);
        values.putDetectedBarcodeTypes(MBarUtils.getBarcodeFormat(result));
        // 被解析到的条码值
        values.putUsedBarcodeValue(mFirstResult.result);
        values.putUsedBarcodeType(MBarUtils.getBarcodeFormat((int) mFirstResult.type));
        return values;
    }

    /**
     * Clears the status and title bar backgrounds and removes the recognizer overlay so the camera
     * preview shows edge to edge.
     */
    private void hideMask() {
        View statusBarView = findViewById(R.id.status_bar);
        statusBarView.setBackgroundColor(Color.TRANSPARENT);
        View titleBarView = findViewById(R.id.title_bar);
        titleBarView.setBackgroundColor(Color.TRANSPARENT);
        View maskView = findViewById(R.id.capture_recognizer_layout);
        maskView.setVisibility(View.GONE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass onCreate has already built the layout, so these views can be looked up
        // here.
        mContentContainerView = findViewById(R.id.capture_container);
        FrameLayout rootView = findViewById(R.id.camera_wrap);
        mMultiCodeResultView = new MultiCodeResultView(MBarScanActivity.this);
        mMultiCodeResultView.setListener(multiListener);
        // Added after the camera view, so the list overlay sits on top of the preview inside the
        // same FrameLayout.
        rootView.addView(mMultiCodeResultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hideMask();

        // Runs after super.onCreate, so the camera view already exists when this global statistics
        // config is set.
        StatisticsUtil.getInstance().setConfig(new MbarConfig.Builder()
                .setResultType(SaContext.getVersionCode())
                .build());
    }

    @Override
    protected void onDestroy() {
        // Releases the camera view first, then clears the library's in-use flag and unloads it if
        // it was loaded.
        super.onDestroy();
        if (mCameraView != null) {
            mCameraView.onDestroy();
        }

        MBarDynloader.inUse = false;
        if (MBarDynloader.loaded) {
            MBarDynloader.unload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean hasSetPause = mIsSetPause;
        pauseDecode();
        if (!hasSetPause) {
            mIsSetPause = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsSetPause) {
            return;
        }
        resumeDecode();
    }

    @Override
    protected void onToggleFlashLight(boolean isChecked) {
        if (mCameraView != null) {
            mCameraView.toggleFlashLight();
        }
    }

    @Override
    protected QRScanView initCameraView() {
        QRScanView qrScanView = new QRScanView(MBarScanActivity.this);
        qrScanView.setConfig(new MbarConfig.Builder()
             .setHint("YOUR_MBAR_APP_KEY")
             .setBeep(true)
             // 识别码类型
             .setMinWidth(getScanFormatValue())
             .setTimeout(3)
        .build());
        qrScanView.setOnHandleScanResult(this);
        return qrScanView;
    }

    /**
     * Key_CodeType 3 gives SCAN_FORMAT_BAR (2), 4 gives SCAN_FORMAT_QR (1), and anything else,
     * including the default 7, gives SCAN_FORMAT_ALL (0).
     */
    private int getScanFormatValue() {
        int scanFormat;
        switch (getCodeType()) {
            case 3: {
                scanFormat = SCAN_FORMAT_BAR;
                break;
            }
            case 4: {
                scanFormat = SCAN_FORMAT_QR;
                break;
            }
            default: {
                scanFormat = SCAN_FORMAT_ALL;
            }
        }
        return scanFormat;
    }

    /**
     * 暂停解码（临时退出扫描时）
     */
    @Override
    protected void pauseDecode() {
        // The pause flag is set only when a camera view exists.
        if (mCameraView != null) {
            mCameraView.onPause();
            mIsSetPause = true;
        }
    }

    /**
     * 重新解码
     */
    @Override
    protected void resumeDecode() {
        // Does nothing while the input dialog or the multi-code list is visible.
        if (enableResumeDecode()) {
            // After an earlier denial, the next resume request closes the screen with a null
            // result instead of asking again.
            if (hasRejectNoPermission) {
                onGetScanResult(null);
                return;
            }
            Permission.checkCameraPermission().subscribe(granted -> {
                // On grant, preview and decoding restart, a start-decode report is sent and the
                // deliberate-pause flag is cleared.
                if (granted) {
                    mCameraView.restartPreview();
                    mCameraView.restartDecode();
                    ScanCodeReporter.reportStartDecode(true, createReportValues());
                    mIsSetPause = false;
                } else {
                    // The denial only sets the flag here; the screen closes on the next
                    // resumeDecode call.
                    hasRejectNoPermission = true;
                }
            });

        }
    }

    @Nullable
    @Override
    public String activityId() {
        // Identifier this screen reports to the app event service.
        return "MBarScanCode";
    }

    @Override
    protected boolean enableResumeDecode() {
        return super.enableResumeDecode()
                && !mMultiCodeResultView.isShowing()
                ;
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String key) {
        // This screen exposes no properties; every key returns null.
        return null;
    }

    @Override
    protected int getScanToolType() {
        // Reported as the "type" value in the page view sent from the superclass onCreate.
        return 0;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
