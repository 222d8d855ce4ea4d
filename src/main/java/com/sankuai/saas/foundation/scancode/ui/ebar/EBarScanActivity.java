/*
 * A camera scanning screen that decodes frames through an EBarScannerView set up for multi-code
 * scanning of up to three codes, and returns the chosen code through onGetScanResult. handleDecode
 * logs and reports each successful decode. It then either delivers the first code directly or,
 * when several were found, pauses decoding, hides the capture UI and hands all codes to an
 * EBarCodeSelectView. That view's listener restores the capture UI and tries to resume decoding
 * whenever it hides, and it delivers the code the user tapped. mIsSetPause keeps onResume from
 * restarting decoding behind the selection view. A refused camera permission is remembered and
 * turns later resume attempts into a null result.
 */
package com.sankuai.saas.foundation.scancode.ui.ebar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.LogHornConfig;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.ebar.CameraFlashState;
import com.sankuai.saas.foundation.ebar.EBarScannerView;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;
import com.sankuai.saas.foundation.ebar.util.EBarScannerConfig;
import com.sankuai.saas.foundation.ebar.util.Result;
import com.sankuai.saas.foundation.log.LxService;
import com.sankuai.saas.foundation.log.model.LxBean;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.ui.AbsScanCodeActivity;
import com.sankuai.saas.foundation.scancode.util.Permission;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReportValues;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Router;

import java.util.HashMap;

@Router(uri = "eBarScan/page")
public class EBarScanActivity extends AbsScanCodeActivity<EBarScannerView> implements EBarScannerView.IHandleDecodeResult {
    /**
     * Format values passed to the scanner config and to reports. getScanFormatValue picks one of
     * them.
     */
    private static final int SCAN_FORMAT_ALL = 0;            //所有码制
    private static final int SCAN_FORMAT_QR = 1;      //QR码
    private static final int SCAN_FORMAT_BAR = 2;      //一维码（条形码）

    private View contentContainerView;
    /**
     * Set when camera permission is refused and never reset in this class, so each later
     * resumeDecode delivers a null result.
     */
    private boolean hasRejectNoPermission = false;
    /**
     * True while decoding is paused through pauseDecode. onPause restores the earlier value, so
     * only pauses made outside the lifecycle survive into onResume.
     */
    private boolean mIsSetPause = false;

    /**
     * 多码选择视图
     */
    private EBarCodeSelectView mMultiCodeResultView;
    /**
     * The whole Result of the latest decode. It is kept so that the usage report can still be
     * built when a code is later picked in the selection view.
     */
    private Result tempResult;

    /**
     * Appends each code's text followed by a comma, so codes 123 and 456 give "123,456,". A null
     * result or empty list gives a fixed message instead.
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

    @Override
    public void handleDecode(final Result result) {
        if (result == null) {
            return;
        }

        SaLogger.debug("onDecodeSuccess", "isMulti : " + result.isMultiCodeScan + " result : " + result.getText());

        // When no first code can be taken, the method returns before anything is logged or
        // reported.
        final EBarcodeResult tempResult = EBarUtils.getFirstMBarResult(result);
        if (tempResult == null) {
            return;
        }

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
        final ScanCodeReportValues scanCodeReportValues = createReportValues();
        scanCodeReportValues.putDetectedBarcodeTypes(EBarUtils.getBarcodeFormat(result));
        // Fills detector and strategy from the camera's decoder names, then overrides the detector
        // with this result's decoderName.
        refreshDetectorStrategy(scanCodeReportValues, result);
        scanCodeReportValues.putScanResult(GsonUtils.toJson(result));
        ScanCodeReporter.reportDecodeCostTime(true, scanCodeReportValues);

        // This flag drives both the report label and the branch below: 1 for multiple codes, 0
        // otherwise.
        int multiType = EBarUtils.hasMultiCode(result) ? 1 : 0;
        HashMap<String, Object> comScore = new HashMap<>();
        comScore.put("multiType", multiType);
        LxBean.Builder mvBuilder = new LxBean.Builder()
                .setChannelName("shangou_online_m")
                .setPageInfoKey(LX_PAGE_INFO)
                .setBid(LX_MV_SCAN_SUCCESS_CID)
                .addLabs(comScore);
        BundlePlatform.getService(LxService.class).report(1, mvBuilder.build());
        // Assigned to the field, which the local EBarcodeResult of the same name shadows within
        // this method.
        this.tempResult = result;

        if (multiType == 0) { // 非多码，正常提交结果
            // With a single code, the first result is reported as used and delivered straight
            // away.
            ScanCodeReporter.reportUsedBarcode(createUsedReportValues(result, tempResult));
            onGetScanResult(new ScanResult.Builder()
                                    .setCode(tempResult.result)
                                    .setCodeType(tempResult.formatType)
                                    .setCodeTypeStr(EBarUtils.getBarcodeFormat(tempResult.formatType))
                                    .build());
        } else { // 多码，隐藏扫码页面
            // 暂停解码，展示选码视图
            pauseDecode();
            // pauseDecode has just set mIsSetPause, so onResume will not restart decoding while a
            // choice is pending.
            contentContainerView.setVisibility(View.GONE);
            // The view places its tags using the frame size and rotation carried on the result,
            // then shows itself. While it shows, enableResumeDecode blocks resumeDecode.
            mMultiCodeResultView.updateData(result.decoderName,result.imgHeight, result.imgWidth, result.imgRotation, result.multiCodeResult);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置扫码页面的view
        contentContainerView = findViewById(R.id.capture_container);
        FrameLayout fl = findViewById(R.id.camera_wrap);
        // The select view's constructor leaves it hidden. It is added over the camera wrap,
        // filling it.
        mMultiCodeResultView = new EBarCodeSelectView(this);

        // The listener is set after construction, so the constructor's own hide does not trigger
        // resumeDecode.
        mMultiCodeResultView.setListener(multiListener);
        fl.addView(mMultiCodeResultView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        hideMask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraView != null) {
            // Releases the scanner view after the base teardown.
            mCameraView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If decoding was running (flag false), pauseDecode sets the flag and it is cleared again,
        // so onResume resumes. If the flag was already true from the multi-code path, it stays
        // true and onResume returns early.
        boolean originSetPause = mIsSetPause;
        pauseDecode();
        if (!originSetPause) {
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
            mCameraView.flashLight();
        }
    }

    @Override
    protected void pauseDecode() {
        // Without a camera view nothing is paused and the flag stays as it was.
        if (mCameraView != null) {
            mCameraView.onPause();
            mIsSetPause = true;
        }
    }

    @Override
    protected void resumeDecode() {
        // Resumption is refused while the selection view is showing, on top of whatever the base
        // class checks.
        if (!enableResumeDecode()) {
            return;
        }
        if (hasRejectNoPermission) {
            // After a refusal, a null result is delivered instead of asking for permission again.
            onGetScanResult(null);
            return;
        }
        // Only a granted permission resumes and restarts the camera, reports the decode start and
        // clears the pause flag. A refusal just records the flag.
        Permission.checkCameraPermission().subscribe(granted -> {
            if (granted) {
                mCameraView.onResume();
                mCameraView.restart();
                final ScanCodeReportValues scanCodeReportValues = createReportValues();
                refreshDetectorStrategy(scanCodeReportValues, null);
                ScanCodeReporter.reportStartDecode(true, scanCodeReportValues);
                mIsSetPause = false;
            } else {
                hasRejectNoPermission = true;
            }
        });
    }

    @Override
    protected EBarScannerView initCameraView() {
        EBarScannerView view = new EBarScannerView(this);
        // Multi-code scanning is on and capped at three codes, which matches the three tags in
        // EBarCodeSelectView.
        EBarScannerConfig.Builder builder = new EBarScannerConfig.Builder()
                .setPrivacyToken("YOUR_PRIVACY_TOKEN")
                .openMultiCodeScanner(true)
                .scanFormat(getScanFormatValue())
                .setMaxNumber(3);
        EBarScannerConfig config = builder.build();
        view.setConfig(config);
        view.setOnHandleScanResult(this);

        return view;
    }

    /**
     * Clears the bar backgrounds and removes the recognizer layout from the capture screen.
     */
    private void hideMask() {
        findViewById(R.id.status_bar).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.capture_recognizer_layout).setVisibility(View.GONE);
    }

    @Override
    public void handleCameraState(CameraFlashState cameraFlashState) {

    }

    @Nullable
    @Override
    public String activityId(){
        return "MBarScanCode";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String key) {
        return null;
    }

    @Override
    protected int getScanToolType() {
        return 0;
    }

    private int getScanFormatValue() {
        // Code type 3 selects one-dimensional formats, 4 selects QR, and any other value selects
        // all formats.
        switch (getCodeType()) {
            case 3:
                return SCAN_FORMAT_BAR;
            case 4:
                return SCAN_FORMAT_QR;
            default:
                return SCAN_FORMAT_ALL;
        }
    }

    /**
     * 监听多码结果选择，并上报
     */
    private EBarCodeSelectView.MultiListener multiListener = new EBarCodeSelectView.MultiListener() {
        // Runs on every hide of the selection view, including the hide just before
        // onSelectedResult. Decoding is therefore asked to resume before the chosen code is
        // delivered, and it can proceed because the view is no longer showing.
        @Override
        public void onResultViewHide() {
            contentContainerView.setVisibility(View.VISIBLE);
            resumeDecode();
        }

        @Override
        public void onSelectedResult(EBarcodeResult result) {
            // A tag that carried no result is ignored; the view has already hidden.
            if (result == null) {
                return;
            }
            HashMap<String, Object> comScore = new HashMap<>();
            comScore.put("codeType", result.formatType);
            LxBean.Builder mvBuilder = new LxBean.Builder()
                    .setChannelName("shangou_online_m")
                    .setPageInfoKey(LX_PAGE_INFO)
                    .setBid(LX_MV_CONFIRM_RESULT_CID)
                    .addLabs(comScore);
            BundlePlatform.getService(LxService.class).report(1,
                                                             mvBuilder.build());

            // The detailed log is written only when scanner detail logging is enabled.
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

            // The stored Result supplies the detected types and the decoder. The tapped code
            // supplies the used value and type.
            ScanCodeReporter.reportUsedBarcode(createUsedReportValues(tempResult, result));
            onGetScanResult(new ScanResult.Builder()
                                    .setCode(result.result)
                                    .setCodeType(result.formatType)
                                    .setCodeTypeStr(EBarUtils.getBarcodeFormat(result.formatType))
                                    .build());
        }
    };

    @Override
    protected boolean enableResumeDecode() {
        // Ties decode resumption to the selection view being hidden, so a pending choice cannot be
        // skipped by a lifecycle resume.
        return super.enableResumeDecode() && !this.mMultiCodeResultView.isShowing();
    }

    private ScanCodeReportValues createReportValues() {
        ScanCodeReportValues reportValues = new ScanCodeReportValues();
        reportValues.putBundleName(mBizBundleName);
        reportValues.putBundleVersion(mBizBundleVersion);
        // The detector starts as "mlkit", and refreshDetectorStrategy may replace it.
        reportValues.putDetector("mlkit");
        reportValues.putSdkSource("ebar");
        reportValues.putAutoZoom(EBarDetectorConfig.autoZoomerTrigger);
        reportValues.putMultiCodeScan(EBarDetectorConfig.multicodeScanTrigger);
        reportValues.putBarCodeScanType(getScanFormatValue());
        return reportValues;
    }

    /**
     * mFirstResult must be non-null, because its result and formatType are read directly.
     */
    public ScanCodeReportValues createUsedReportValues(Result result, EBarcodeResult mFirstResult) {
        ScanCodeReportValues reportValues = new ScanCodeReportValues();
        reportValues.putBundleVersion(mBizBundleVersion);
        reportValues.putBundleName(mBizBundleName);
        reportValues.putDetector("mlkit");
        reportValues.putSdkSource("ebar");
        reportValues.putScanSourceType(0);
        reportValues.putScanScene(0);
        reportValues.putDetectedBarcodeTypes(EBarUtils.getBarcodeFormat(result));
        reportValues.putUsedBarcodeValue(mFirstResult.result);
        reportValues.putUsedBarcodeType(EBarUtils.getBarcodeFormat(mFirstResult.formatType));
        refreshDetectorStrategy(reportValues, result);
        return reportValues;
    }

    /**
     * Needs both the values and the camera view to be non-null; otherwise the values come back
     * unchanged. One decoder gives strategy 1 with its name. Several give strategy 2 with the
     * names joined by underscores, so {"a","b","c"} gives "a_b_c". A non-null result then replaces
     * the detector with its decoderName.
     */
    public ScanCodeReportValues refreshDetectorStrategy(ScanCodeReportValues scanCodeReportValues, Result result) {
        if (scanCodeReportValues != null && mCameraView != null) {
            String[] decoders = mCameraView.getDecoderNames();
            if (decoders != null && decoders.length != 0) {
                if (decoders.length == 1) {
                    scanCodeReportValues.putDetectorStrategy(1);
                    scanCodeReportValues.putDetector(decoders[0]);
                } else {
                    scanCodeReportValues.putDetectorStrategy(2);
                    StringBuilder sb = new StringBuilder(decoders[0]);
                    for (int i = 1; i < decoders.length - 1; i++) {
                        sb.append("_").append(decoders[i]);
                    }
                    sb.append("_").append(decoders[decoders.length - 1]);
                    scanCodeReportValues.putDetector(sb.toString());
                }
            }
            if (result != null) {
                scanCodeReportValues.putDetector(result.decoderName);
            }
        }
        return scanCodeReportValues;
    }
}
