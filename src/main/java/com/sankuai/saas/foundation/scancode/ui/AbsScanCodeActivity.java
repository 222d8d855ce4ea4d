/*
 * Provides the shared scanning screen: it builds the layout around a camera view supplied by a
 * subclass, wires the back, flash, manual-input and gallery controls, and funnels every outcome
 * into onGetScanResult, which delivers the code and then finishes the activity. Subclasses own the
 * camera and implement initCameraView, pauseDecode, resumeDecode, onToggleFlashLight and
 * getScanToolType. Decoding is paused whenever the manual-input dialog or the photo picker takes
 * over and resumed when they are cancelled. Picked photos are decoded off the main thread with the
 * code type taken from the launching intent. Analytics page views and barcode usage reports are
 * sent along the way.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.LogHornConfig;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.log.LxService;
import com.sankuai.saas.foundation.mrn.util.ScannerUtils;
import com.sankuai.saas.foundation.scancode.ScanCodeService;
import com.sankuai.saas.foundation.scancode.model.BroadcastScanResult;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.util.Permission;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReportValues;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.UriBuilder;
import com.yunxian.immerse.ImmerseConfiguration;
import com.yunxian.immerse.ImmerseHelper;
import com.yunxian.immerse.manager.ImmerseGlobalConfig;
import com.yunxian.immerse.utils.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

/**
 * The generic parameter is the concrete camera view type, so subclasses can call their own camera
 * API on mCameraView without casts.
 */
public abstract class AbsScanCodeActivity<TCameraView extends View> extends AppCompatActivity implements IActivityProp {
    /**
     * Request code for the gallery picker; onActivityResult forwards only this code to
     * onChoosePic.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 1000;

    /**
     * Analytics page key and event ids, left protected and non-final so subclasses can read or
     * replace them before reporting.
     */
    protected String LX_PAGE_INFO = "scan_activity";
    protected String LX_PV_CID = "c_shangou_online_m_260b2wxs";
    protected String LX_MV_SCAN_SUCCESS_CID = "b_shangou_online_m_oj1yv4b2_mv";
    protected String LX_MV_CONFIRM_RESULT_CID = "b_shangou_online_m_cgpnu12n_mv";

    /**
     * Created by initContentView through initCameraView and placed inside camera_wrap; null until
     * that has run.
     */
    protected TCameraView mCameraView;
    protected String mBizBundleName;
    protected String mBizBundleVersion;

    /**
     * The most recently created input dialog; enableResumeDecode checks its visibility so decoding
     * does not restart behind an open dialog.
     */
    private ManualInputDialogFragment mInputDialogFragment;

    /**
     * Set in onCreate from the Key_CodeType extra, default 7, and passed to the service that
     * decodes gallery images.
     */
    private int codeType;
    private long mLastClickInputTime = 0;

    /**
     * Each optional control is shown or hidden from intent extras or device features, and a hidden
     * control gets no click listener.
     */
    protected void initContentView() {
        setContentView(R.layout.saas_foundation_scan_activity_scancode_abs);

        mCameraView = initCameraView();
        FrameLayout cameraWrap = findViewById(R.id.camera_wrap);
        cameraWrap.addView(mCameraView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View backView = findViewById(R.id.back);
        // Back in the title bar behaves like a cancel: a null result sets RESULT_CANCELED when bit
        // 1 of the process type is set, then the activity finishes.
        backView.setOnClickListener(v -> {
            onGetScanResult(null);
        });

        CheckBox lightSwitch = findViewById(R.id.light_switch);
        // The flash switch appears only on devices that report a camera flash, so
        // onToggleFlashLight is never reached on devices without one.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            lightSwitch.setVisibility(View.VISIBLE);
            lightSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onToggleFlashLight(isChecked);
            });
        } else {
            lightSwitch.setVisibility(View.GONE);
        }

        View inputView = findViewById(R.id.input);
        // Manual input is enabled unless the caller passes supportInput=false.
        if (IntentUtils.getBooleanExtraWithFallback(getIntent(), "supportInput", true)) {
            inputView.setVisibility(View.VISIBLE);
            inputView.setOnClickListener(v -> {
                // ignore repeated clicks within one second
                if (System.currentTimeMillis() - mLastClickInputTime < 1000) {
                    return;
                }
                mLastClickInputTime = System.currentTimeMillis();
                showInputDialog();
            });
        } else {
            inputView.setVisibility(View.GONE);
        }

        View galleryView = findViewById(R.id.gallery);
        // Gallery decoding is enabled unless the caller passes supportGallery=false.
        if (IntentUtils.getBooleanExtraWithFallback(getIntent(), "supportGallery", true)) {
            galleryView.setVisibility(View.VISIBLE);
            galleryView.setOnClickListener(v -> {
                choosePicFromGallery();
            });
        } else {
            galleryView.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from initContentView; the returned view is added to the layout directly, so it
     * must not be null.
     */
    protected abstract TCameraView initCameraView();

    /**
     * Makes the status and navigation bars translucent so the camera preview can extend behind
     * them.
     */
    protected void initStatusBar() {
        ImmerseConfiguration configuration = new ImmerseConfiguration.Builder()
                .setBarState(2)
                .setStatusBarTranslucent(true)
                .setNavigationBarState(3)
                .setNavigationBarTranslucent(true)
                .build();
        ImmerseHelper helper = new ImmerseHelper(this, configuration);
        helper.setStatusBarColor(Color.TRANSPARENT);

        // Because the window draws under the status bar, this placeholder view is resized to the
        // status bar height to push the title bar below it.
        View statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = ImmerseGlobalConfig.getInstance().getStatusBarHeight();
        statusBar.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The privacy hook calls bracket the whole body, including the gallery handling.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            onChoosePic(resultCode, data);
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Like the back button, the system back ends the scan with a null result and finishes the
        // activity.
        onGetScanResult(null);
    }

    protected void onChoosePic(int resultCode, Intent data) {
        // A cancelled or failed pick returns to live camera decoding, which was paused when the
        // picker started.
        if (resultCode != RESULT_OK) {
            resumeDecode();
            return;
        }
        // The URI lookup and file path resolution run on the IO scheduler, decoding follows via
        // flatMap, and the result is handled on the main thread; any exception along the chain,
        // including a null intent or URI, ends in doOnError.
        Observable.fromCallable(() -> {
            Uri uri = data.getData();
            Preconditions.requireNonNullWithMessage(uri, "图片选择失败");
            return BundlePlatform.getService(AppEventService.class).getFilePathByUri(uri);
        })
                .flatMap(path -> BundlePlatform.getService(ScanCodeService.class).decodeRx(path, codeType))
                .subscribeOn(PosSchedulers.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    // A missing or empty code is turned into an error so it follows the same
                    // toast-and-resume path as a failed decode.
                    if (result == null || TextUtils.isEmpty(result.getCode())) {
                        throw new IllegalStateException("解码失败");
                    }
                    ScanCodeReportValues values = new ScanCodeReportValues();
                    values.putBundleVersion(mBizBundleVersion);
                    values.putBundleName(mBizBundleName);
                    // Detector and SDK labels follow the same switch that picks the gallery
                    // decoder: "mlkit"/"ebar" when it is on, "mbar" for both otherwise.
                    values.putDetector(ScannerUtils.useEBarGalleryDecode() ? "mlkit" : "mbar");
                    values.putSdkSource(ScannerUtils.useEBarGalleryDecode() ? "ebar" : "mbar");
                    // Source type 1 marks a picked image; the camera path in MBarScanActivity
                    // reports 0.
                    values.putScanSourceType(1);
                    values.putScanScene(0);
                    values.putDetectedBarcodeTypes(new String[]{result.getCodeTypeStr()});
                    values.putUsedBarcodeValue(result.getCode());
                    values.putUsedBarcodeType(result.getCodeTypeStr());
                    ScanCodeReporter.reportUsedBarcode(values);
                    onGetScanResult(result);
                })
                .doOnError(throwable -> {
                    // Shows the exception's message to the user, then restarts camera decoding so
                    // scanning can continue.
                    ToastUtils.showShortToast(throwable.getLocalizedMessage());
                    resumeDecode();
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initStatusBar();

        // A missing Key_CodeType gives 7; MBarScanActivity treats any value other than 3 or 4 as
        // all formats.
        codeType = IntentUtils.getIntExtraWithFallback(getIntent(), "Key_CodeType", 7);

        mBizBundleName = IntentUtils.getStringExtraOrDefault(getIntent(), "fromBundleName", "");
        mBizBundleVersion = IntentUtils.getStringExtraOrDefault(getIntent(), "fromBundleVersion", "");
        
        // Keeps the screen on while the camera is open so the display does not sleep during a
        // scan.
        WindowUtils.addFlags(getWindow(), WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The page view carries the build flavour, version and the subclass's scan tool type.
        Map<String, Object> params = new HashMap<>();
        params.put("isDebug", SaContext.isBeta());
        params.put("versionName", SaContext.getEffectiveVersionName());
        params.put("type", getScanToolType());
        BundlePlatform
            .getService(LxService.class)
            .pv("shangou_online_m", LX_PAGE_INFO, LX_PV_CID, params);
    }

    /**
     * Reported as the "type" value of the page view sent in onCreate.
     */
    protected abstract int getScanToolType();

    /**
     * Single exit point for every outcome; null means the user gave up. Whatever the input, it
     * ends by calling finish().
     */
    protected void onGetScanResult(@Nullable ScanResult result) {
        boolean copy2Clipboard = IntentUtils.getBooleanExtraWithFallback(getIntent(), "Key_Copy2Clipboard", false);
        // Copies the result's JSON form, not just the code, and only when Key_Copy2Clipboard is
        // true.
        if (result != null && copy2Clipboard) {
            BundlePlatform.route(this, UriBuilder
                    .parse("appevent/copyToClipboard")
                    .addQuery("content", result.toJsonString())
                    .build());
        }

        // processType bits: 1 sets the activity result, 2 routes to the code, 4 broadcasts it
        int processType = IntentUtils.getIntExtraWithFallback(getIntent(), "Key_ProcessType", 1);
        // Detailed logging is controlled by remote config; the clipboard flag is logged only when
        // a result exists.
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            IMessage message = CodeLogger.obtainMessage()
                    .setScene("app")
                    .setModule("ScanCode")
                    .setEvent("onGetCameraScanResult")
                    .setLevel(2)
                    .setType(0);
            message.putValue("processType", processType);
            if (result != null) {
                message.putValue("scanResult", result.getCode());
                message.putValue("copyToClipboard", copy2Clipboard);
            } else {
                message.putValue("scanResult", "NULL");
            }
            message.setTitle("【相机扫码】扫码结果 - 页面回调");
            message.report();
        }
        if ((processType & 1) != 0) {
            // An empty code counts as a cancel, so callers get RESULT_OK only with a non-empty
            // string.
            if (result != null && !TextUtils.isEmpty(result.getCode())) {
                Intent intent = new Intent();
                intent.putExtra("Key_ScanResultStr", result.getCode());  // for callback
                intent.putExtra("Key_ScanResult", result); // for callback
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        if ((processType & 2) != 0) {
            if (result != null && !TextUtils.isEmpty(result.getCode())) {
                // The scanned text is passed to the router unchanged, so a code that is itself a
                // route URI opens that page.
                BundlePlatform.route(this, result.getCode());
            }
        }
        if ((processType & 4) != 0) {
            // The broadcast is posted even for a null result, letting subscribers see
            // cancellations too.
            EventBus.getDefault().post(new BroadcastScanResult(result));
        }
        finish();
    }

    protected abstract void onToggleFlashLight(boolean isChecked);

    /**
     * Subclasses must make these idempotent: pauseDecode runs before dialogs and pickers,
     * resumeDecode after cancels and errors.
     */
    protected abstract void pauseDecode();
    protected abstract void resumeDecode();

    protected void showInputDialog() {
        // Committing a fragment on a finishing or destroyed activity would fail, so the request is
        // dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Prevents stacking a second dialog if one is already on screen.
        if (mInputDialogFragment != null && mInputDialogFragment.isAdded() && mInputDialogFragment.isVisible()) {
            return;
        }

        mInputDialogFragment = new ManualInputDialogFragment();
        mInputDialogFragment.setListener(new ManualInputDialogFragment.OnManualInputListener() {
            @Override
            public void onInput(@NonNull String input) {
                // Typed input carries code type 0 and no type string because no decoder identified
                // a format.
                ScanResult.Builder builder = new ScanResult.Builder()
                        .setCodeType(0)
                        .setCodeTypeStr(null)
                        .setCode(input);
                onGetScanResult(builder.build());
            }

            @Override
            public void onCancel() {
                resumeDecode();
            }
        });
        // Decoding pauses before the dialog appears so no camera result can finish the activity
        // while the user is typing.
        pauseDecode();
        try {
            mInputDialogFragment.show(getSupportFragmentManager(), "manual_input");
        } catch (Exception e) {
            // A failed show is logged instead of rethrown.
            CodeLogger.reportError("scancode", "scancode", "showInputDialog fail", e);
        }
    }

    protected void choosePicFromGallery() {
        // The picker is launched only after storage permission is granted; otherwise the user gets
        // a toast and the camera keeps scanning.
        Permission.checkExtStoragePermission().subscribe(granted -> {
            if (granted) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                    // Decoding is paused only after the picker has started, so a device with no
                    // gallery app just shows a toast and keeps scanning.
                    pauseDecode();
                } catch (Exception e) {
                    SaLogger.warnWithThrowable("AbsScanCodeActivity", "choosePicFromGallery exception", e);
                    ToastUtils.showShortToast("没有发现相册应用");
                }
            } else {
                ToastUtils.showShortToast("请先授予外部存储卡权限");
            }
        });
    }

    /**
     * Resuming is allowed when no dialog exists or it is not currently visible; MBarScanActivity
     * adds its own condition.
     */
    protected boolean enableResumeDecode() {
        return (mInputDialogFragment == null
                || !mInputDialogFragment.isVisible());
    }

    /**
     * Exposes the Key_CodeType value to subclasses, for example for MBarScanActivity's format
     * mapping.
     */
    protected int getCodeType() {
        return codeType;
    }
}
