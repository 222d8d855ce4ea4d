/*
 * Bridges barcode scanning to React Native JavaScript under the module name "qrcode". It offers
 * three kinds of scan. One-shot scans through scanCode or scanBarcode use either the PDA hardware
 * scanner or a routed camera page, whose result comes back as a BroadcastScanResult on EventBus
 * and settles the queued promises. Continuous PDA and USB scans are reference-counted: the first
 * open starts one shared session, which sends results to JS as device events, and the close that
 * brings the count to zero stops it, so opens and closes must be paired. Image decoding turns a
 * URI into a file path and decodes it off the main thread.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.LogHornConfig;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.bridge.bean.ScanParameter;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.mrn.util.ScannerUtils;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.foundation.scancode.ScanCodeService;
import com.sankuai.saas.foundation.scancode.UsbScanCodeService;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.foundation.scancode.model.BroadcastScanResult;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReportValues;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

@ReactModule(name = ScanMRNModule.MODULE_NAME)
public class ScanMRNModule extends ReactContextBaseJavaModule {

    /**
     * The name JavaScript uses to reach this module, returned by getName.
     */
    static final String MODULE_NAME = "qrcode";
    /**
     * Token returned by the PDA service when a continuous session starts; -1 means no session is
     * running, and stopScanSequential swaps it back to -1.
     */
    private final AtomicInteger pdaScanTokenRef = new AtomicInteger(-1);
    /**
     * Number of openPDAScan calls not yet matched by closePDAScan. For example open, open, close
     * leaves 1 and the session keeps running; a second close brings it to 0 and stops it.
     */
    private final AtomicInteger pdaScanCountRef = new AtomicInteger(0);
    /**
     * Same open/close count as the PDA one, but for the USB external scanner session tied to the
     * activity window.
     */
    private final AtomicInteger usbScanCountRef = new AtomicInteger(0);

    /**
     * Promises waiting for the camera scan page; the next BroadcastScanResult settles all of them
     * with the same outcome.
     */
    private final List<Promise> promises = new ArrayList<>();

    public ScanMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns an empty string when the current activity is not an IMRNActivity or has no bundle,
     * and callers then leave the query parameter out.
     */
    private String getBundleName() {
        String bundleName = "";
        Activity activity = getCurrentActivity();
        if (activity instanceof IMRNActivity) {
            MRNJsBundle jsBundle = ((IMRNActivity) activity).getMRNJsBundle();
            if (jsBundle != null) {
                bundleName = jsBundle.getBundleName();
            }
        }
        return bundleName;
    }

    /**
     * Empty by default; a non-IMRNActivity host leaves it empty, so openCameraScan omits
     * fromBundleVersion.
     */
    private String getBundleVersion() {
        String bundleVersion = "";
        Activity activity = getCurrentActivity();
        if (activity instanceof IMRNActivity) {
            bundleVersion = ((IMRNActivity) activity).getMRNJsBundleVersion();
        }
        return bundleVersion;
    }

    /**
     * Each log helper reports only when detailed scanner logging is enabled, so calling it costs
     * nothing otherwise.
     */
    private void logClosePDAScan() {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            this.obtainScannerLog()
                    .setTitle("【PDA扫码】扫码请求 - 停用扫码")
                    .setEvent("closePDAScanCode")
                    .report();
        }
    }

    private void logOncePDAScan() {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            this.obtainScannerLog()
                    .setTitle("【PDA扫码】扫码请求 - 单次扫码")
                    .setEvent("oncePDAScanCode")
                    .report();
        }
    }

    private void logOpenCameraScan(String pageUrl) {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            this.obtainScannerLog()
                    .setTitle("【相机扫码】扫码请求 - 启用扫码")
                    .setEvent("startCameraScanCode")
                    .putValue("pageUrl", pageUrl)
                    .putValue("prePromisesSize", promises.size())
                    .report();
        }
    }

    private void logOpenPDAScan(int openCount) {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            this.obtainScannerLog()
                    .setTitle("【PDA扫码】扫码请求 - 启用扫码")
                    .setEvent("startPDAScanCode")
                    .putValue("openCount", openCount)
                    .report();
        }
    }

    private void logPDAResult(String barcode, int errCode, String errMsg) {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            this.obtainScannerLog()
                    .setTitle("【PDA扫码】扫码结果 - 返回业务")
                    .setEvent("returnPDAScanResultToBiz")
                    .putValue("result", barcode)
                    .putValue("errorCode", errCode)
                    .putValue("msg", errMsg)
                    .report();
        }
    }

    private void logReceiveScanMsg(BroadcastScanResult msg) {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            IMessage iMessage = this.obtainScannerLog()
                    .setTitle("【相机扫码】扫码结果 - 返回业务")
                    .setEvent("returnCameraScanResultToBiz");
            // Same cancel test as onReceiveScanMsg: a failed result, a missing result or an empty
            // code all count as the user cancelling.
            if (!msg.result || msg.scanResult == null || TextUtils.isEmpty(msg.scanResult.getCode())) {
                iMessage.putValue("result", "用户取消扫码");
            } else {
                iMessage.putValue("result", msg.scanResult.getCode());
            }
            // Called after onReceiveScanMsg has already drained the list, so this records what is
            // left after settling.
            iMessage.putValue("prePromisesSize", promises.size());
            iMessage.report();
        }
    }

    /**
     * Shared base for every scanner log entry, tagged with the calling thread id so entries from
     * the JS thread and the scanner callbacks can be told apart.
     */
    private IMessage obtainScannerLog() {
        long threadId = Thread.currentThread().getId();
        return CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("ScanCode")
                .setLevel(2)
                .setType(0)
                .putValue("threadId", threadId);
    }

    /**
     * Picks the scan page by priority: the eBar page if enabled, otherwise the mBar page,
     * otherwise the default page. It then appends the caller's bundle info and scan options,
     * routes to the page and queues the promise until EventBus delivers the result.
     */
    private void openCameraScan(ScanParameter scanParameter, Promise promise) {
        final boolean useMBarScanner = ScannerUtils.useMBarScanner();
        UriBuilder uriBuilder;
        if (ScannerUtils.useEBarScanner()) {
            uriBuilder = UriBuilder.parse("eBarScan/page");
        } else if (useMBarScanner) {
            uriBuilder = UriBuilder.parse("mBarScan/page");
        } else {
            uriBuilder = UriBuilder.parse("scan/page");
        }
        String bundleName = this.getBundleName();
        String bundleVersion = this.getBundleVersion();
        if (!TextUtils.isEmpty(bundleName)) {
            uriBuilder.addQuery("fromBundleName", bundleName);
        }
        if (!TextUtils.isEmpty(bundleVersion)) {
            uriBuilder.addQuery("fromBundleVersion", bundleVersion);
        }
        // 识别码类型
        uriBuilder.addQuery("Key_CodeType", String.valueOf(scanParameter.codeType));
        // 回调类型，mrn固定传入4
        int appId = 4;

        uriBuilder.addQuery("Key_ProcessType", String.valueOf(appId))
                .addQuery("supportInput", String.valueOf(scanParameter.supportInput))
                .addQuery("supportGallery", String.valueOf(scanParameter.supportGallery));

        Activity activity = this.getCurrentActivity();
        String pageUrl;
        if (activity != null) {
            pageUrl = uriBuilder.build();
            BundlePlatform.route(activity, pageUrl);
            // Queue the promise only once routing has happened, so that only a page actually
            // opened can settle it.
            promises.add(promise);
            // Skipping registration when already registered lets a second scan opened before the
            // first result join the same wait; both promises then get the first result.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            this.logOpenCameraScan(pageUrl);
        } else {
            // No activity means no page to route from, so the promise fails at once and nothing is
            // queued or subscribed.
            promise.reject("-1", "扫码页打开失败");
        }
    }

    private void stopExternalScanSequential() {
        Activity activity = this.getCurrentActivity();
        if (activity != null) {
            // The USB session is bound to the activity window; with no current activity nothing is
            // stopped.
            BundlePlatform.getService(UsbScanCodeService.class).stopScanSequential(activity.getWindow());
        }
    }

    private void stopScanSequential() {
        // getAndSet clears the token at the same moment it is read, so a given session is stopped
        // at most once even if two closes race.
        int token = pdaScanTokenRef.getAndSet(-1);
        if (token != -1) {
            // 停用持续扫码
            BundlePlatform.getService(PDAScanCodeService.class).stopScanSequential(token);
        }
    }

    /**
     * Decrements without going below zero using a compare-and-set retry loop, and returns the new
     * value. From 2 it stores and returns 1; from 0 it stays 0 and returns 0, so an unmatched
     * close still asks for a stop.
     */
    private static int decrementClamped(AtomicInteger ref) {
        int prev;
        do {
            prev = ref.get();
        } while (!ref.compareAndSet(prev, Math.max(prev - 1, 0)));
        return Math.max(prev - 1, 0);
    }

    @ReactMethod
    public void closeExternalScan(Promise promise) {
        // updateAndGet is only available from API 24, hence the split with decrementClamped below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Clamps at zero so extra closes cannot push the count negative and cause a later open
            // to skip starting the session.
            final int count = usbScanCountRef.updateAndGet(value -> Math.max(value - 1, 0));
            if (count == 0) {
                this.stopExternalScanSequential();
            }
        } else {
            // Before API 24 a compare-and-set loop applies the same clamp, so the count never goes
            // below zero.
            if (decrementClamped(usbScanCountRef) == 0) {
                this.stopExternalScanSequential();
            }
        }
        // Resolves whether or not this close actually stopped the session.
        promise.resolve(null);
    }

    @ReactMethod
    public void closePDAScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final int count = pdaScanCountRef.updateAndGet(value -> Math.max(value - 1, 0));
            if (count == 0) {
                // Only the close that brings the count to zero stops the shared PDA session.
                this.stopScanSequential();
            }
        } else {
            if (decrementClamped(pdaScanCountRef) == 0) {
                this.stopScanSequential();
            }
        }
        logClosePDAScan();
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Unregisters first, so one registration serves one scan result, and the next openCameraScan
     * registers again. Then every pending promise is removed from the end of the list and rejected
     * or resolved.
     */
    @Subscribe
    public void onReceiveScanMsg(BroadcastScanResult msg) {
        EventBus.getDefault().unregister(this);
        if (!msg.result || msg.scanResult == null || TextUtils.isEmpty(msg.scanResult.getCode())) {
            for (int i = promises.size() - 1; i >= 0; i--) {
                Promise promise = promises
                        .remove(i);
                promise
                        .reject("-1", "用户取消扫码");
            }
        } else {
            // The result is {barCode: code}; a fresh native map is built for each promise, so no
            // promise shares a map with another.
            Map<String, Object> result = Collections.singletonMap("barCode", msg.scanResult.getCode());
            for (int i = promises.size() - 1; i >= 0; i--) {
                Promise promise = promises
                        .remove(i);
                promise
                        .resolve(Arguments.makeNativeMap(result));
            }
        }
        this.logReceiveScanMsg(msg);
    }

    @ReactMethod
    public void openExternalScan(Promise promise) {
        // The USB session needs the activity window, so a missing activity rejects before the
        // count changes.
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
            return;
        }
        // getAndIncrement returns the old count, so only the first opener starts the session. Any
        // session left on the window is stopped first, and later openers just raise the count and
        // share the same event stream.
        if (usbScanCountRef.getAndIncrement() == 0) {
            this.stopExternalScanSequential();
            // Each scanned code is sent to JS as the device event "externalScanResult" with a
            // "code" field.
            BundlePlatform.getService(UsbScanCodeService.class).startScanSequential(activity.getWindow(), code -> {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("code", code);
                // 给 JS 回传数据
                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("externalScanResult", writableMap);
            });
        }

        // Resolves right away; scanned codes arrive later as events, not through this promise.
        promise.resolve(null);
    }

    @ReactMethod
    public void openPDAScan() {
        // As with the USB path, only the open that raises the count from 0 starts a session, and
        // any session whose token was left over is stopped first.
        if (pdaScanCountRef.getAndIncrement() == 0) {
            this.stopScanSequential();
            // Successes are sent to JS as "pdaScanResult" events with a "barCode" field; failures
            // are only logged and never reach JS.
            int token = BundlePlatform.getService(PDAScanCodeService.class).startScanSequential(new PDAScanCallback() {
                @Override
                public void onScanResult(@NonNull ScanResult scanResult) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("barCode", scanResult.getCode());
                    // 给 JS 回传数据
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("pdaScanResult", writableMap);

                    logPDAResult(scanResult.getCode(), 0, "成功");
                }

                @Override
                public void onScanFail(int errCode, String errMsg) {
                    logPDAResult("", errCode, errMsg);
                }
            });
            // The token is saved so that the close bringing the count to zero can stop this
            // session.
            pdaScanTokenRef.set(token);
        }
        // Logs the count after the increment, such as 1 for the first open.
        logOpenPDAScan(pdaScanCountRef.get());
    }

    @ReactMethod
    public void scanBarcode(Promise promise) {
        // Same as scanCode with no params, so parseScanParameter decides the scan settings.
        this.scanCode(null, promise);
    }

    @ReactMethod
    public void scanCode(@Nullable ReadableMap params, Promise promise) {
        // The null-promise check only fails outside production; in production a null promise
        // passes, and the code below tolerates it.
        Preconditions.checkStateWithMessage(SaContext.isProduction() || promise != null, "the scan barcode promise shouldn't be null");
        // 解析参数
        ScanParameter scanParameter = ScanParameter.parseScanParameter(params);
        PDAScanCodeService pdaScanCodeService = BundlePlatform.getService(PDAScanCodeService.class);
        boolean isPda = pdaScanCodeService.isPDA();
        // The hardware scanner is used only on a PDA device when the caller asked for "scanner".
        // Otherwise the camera page opens, and with a null promise nothing happens at all.
        boolean needUsePDA = isPda && TextUtils.equals(scanParameter.prioriScanType, "scanner");
        if (needUsePDA) {
            // A one-shot scan that resolves {barCode} or rejects with the error code turned into a
            // string. With a null promise the outcome is neither delivered nor logged.
            pdaScanCodeService.startScan(new PDAScanCallback() {
                @Override
                public void onScanFail(int errCode, String errMsg) {
                    if (promise != null) {
                        promise.reject(errCode + "", errMsg);
                        logPDAResult("", errCode, errMsg);
                    }
                }

                @Override
                public void onScanResult(@NonNull ScanResult scanResult) {
                    if (promise != null) {
                        WritableMap rsp = Arguments.createMap();
                        rsp.putString("barCode", scanResult.getCode());
                        promise.resolve(rsp);
                        logPDAResult(scanResult.getCode(), 0, "成功");
                    }
                }
            });
            logOncePDAScan();
        } else if (promise != null) {
            // 跳转扫描页面
            openCameraScan(scanParameter, promise);
        }
    }

    @ReactMethod
    public void scanCodeFromImage(ReadableMap map, Promise promise) {
        SafeReadableMap safeMap = new SafeReadableMap(map);
        String uri = safeMap.getString("uri");
        // A missing or empty "uri" resolves with an empty string instead of rejecting.
        if (TextUtils.isEmpty(uri)) {
            promise.resolve("");
        } else {
            // Resolves the file path and decodes it on the IO scheduler, then handles the result
            // on the main thread. Errors are dealt with in doOnError, and the empty error action
            // passed to subscribe keeps RxJava from throwing OnErrorNotImplementedException.
            Observable.just(Uri.parse(uri)).map(u -> BundlePlatform.getService(AppEventService.class).getFilePathByUri(u)).flatMap(path -> {
                if (path == null) {
                    // Throwing inside flatMap turns into an onError, which doOnError turns into a
                    // rejection carrying this message.
                    throw new IllegalArgumentException("扫码失败，未找到文件");
                } else {
                    return BundlePlatform.getService(ScanCodeService.class).decodeRx(path, 7);
                }
            }).subscribeOn(PosSchedulers.getIoScheduler()).observeOn(AndroidSchedulers.mainThread()).doOnNext(code -> {
                // A usable code is reported to barcode analytics as a gallery-sourced scan, and
                // the promise resolves with the plain code string, not a map.
                if (code != null && !TextUtils.isEmpty(code.getCode())) {
                    ScanCodeReportValues scanCodeReportValues = new ScanCodeReportValues();
                    scanCodeReportValues.putBundleVersion(this.getBundleVersion());
                    scanCodeReportValues.putBundleName(this.getBundleName());
                    // The detector and SDK labels follow the same eBar gallery flag, so they
                    // always name the same engine pair.
                    scanCodeReportValues.putDetector(ScannerUtils.useEBarGalleryDecode() ? "mlkit" : "mbar");
                    scanCodeReportValues.putSdkSource(ScannerUtils.useEBarGalleryDecode() ? "ebar" : "mbar");
                    scanCodeReportValues.putScanSourceType(1);
                    scanCodeReportValues.putScanScene(2);
                    scanCodeReportValues.putDetectedBarcodeTypes(new String[]{code.getCodeTypeStr()});
                    scanCodeReportValues.putUsedBarcodeValue(code.getCode());
                    scanCodeReportValues.putUsedBarcodeType(code.getCodeTypeStr());
                    ScanCodeReporter.reportUsedBarcode(scanCodeReportValues);
                    promise.resolve(code.getCode());
                } else {
                    // A null or empty decode result is treated as a failure by throwing, which
                    // sends it down the doOnError path.
                    throw new IllegalStateException("扫码失败，解码异常");
                }
            }).doOnError(error -> {
                // Rejects with "-1" and the exception message, then logs the throwable.
                promise.reject("-1", error.getMessage());
                BundlePlatform.getService(CodeLogService.class).obtainMessage().setScene("app").setModule("SCAN_MRN_MODULE").setEvent("scanCodeFromImage").setLevel(2).setType(1).setTitle("相册扫码失败").setThrowable(error).report();
            }).subscribe(Actions.empty(), Actions.empty());
        }

    }
}
