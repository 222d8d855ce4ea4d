/*
 * Turns a push message's printV2 operation into a Bluetooth print job and reports each outcome
 * twice: once to the code logger and once as an HTTP request to a callback endpoint. handle runs
 * the JSON through buildMsg, which fills in a missing printer, callback URL, headers, method and
 * status params from the cache, config or fixed values. It then drops messages that lack a MAC,
 * callback URL or template, starts the connect and print work asynchronously, and emits 0 without
 * waiting for it. Connect and print run on the io scheduler and are observed on the main thread,
 * and every outcome passes through reportResult. dispatch is a separate entry point that never
 * prints; it reports a failure for each printV2 operation in a message, with a code picked from
 * the caller's reason.
 */
package com.sankuai.saas.biz.push.operation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.push.operation.print.HornUtils;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.foundation.printer.util.PrinterUtils;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * printV2消息：连接指定的蓝牙打印机，用下发的模板打印，并把打印结果上报到callbackUrl。
 */
public class PrintV2MsgHandler implements IOperationHandler {

    private static final String SCENE_NAME = "PrintV2";
    private static final String MODULE_NAME = "printV2";
    /**
     * Used both as the logger module name for the connect metric and as the key for connect time
     * in the extra info of result reports.
     */
    private static final String CONNECT_TIMING_KEY = "connect_timing";
    private static final String PRINT_TIMING_KEY = "print_timing";
    private static final String RECEIVE_DELAY_KEY = "receive_delay";

    /**
     * Value of an operation's "operation" field that marks it as printV2; dispatch keeps only
     * operations that carry it.
     */
    static final String OPERATION_NAME = "printV2";

    /**
     * 对消息中的printV2操作，按receiptIsCallbackSuccess给出的原因向callbackUrl上报失败。
     */
    public static void dispatch(@NonNull JSONObject msgJson, int receiptIsCallbackSuccess) {
        // No scheduler is set, so the chain runs on the calling thread. Any exception, for example
        // from expanding the message, ends the stream and is swallowed by the empty error action,
        // and the operations that follow are not reported.
        Observable
                .fromCallable(() -> getOperationMessages(msgJson))
                .flatMap(Observable::from)
                .filter(PrintV2MsgHandler::isPrintV2Operation)
                .map(PrintV2MsgHandler::buildMsg)
                .filter(PrintV2MsgHandler::hasCallbackUrl)
                .doOnNext(it -> reportErrorCode(receiptIsCallbackSuccess, it))
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static List<JSONObject> getOperationMessages(JSONObject jsonObject) throws Exception {
        return OperationManager.expandCombo(jsonObject);
    }

    /**
     * An operation without an "operation" field yields null, which TextUtils.equals treats as not
     * equal, so it is filtered out.
     */
    private static Boolean isPrintV2Operation(@NonNull JSONObject it) {
        return TextUtils.equals(it.getString("operation"), OPERATION_NAME);
    }

    private static PrintV2Msg buildMsg(JSONObject jsonObject) {
        PrintV2Msg msg = new PrintV2Msg();
        // getLongValue gives 0 when serverTS is absent, and handleMsg then skips the receive-delay
        // report.
        msg.serverTs = jsonObject.getLongValue("serverTS");
        msg.printerMac = jsonObject.getString("printerMac");
        msg.printerBrand = jsonObject.getString("printerBrand");
        msg.printerModel = jsonObject.getString("printerModel");
        msg.template = jsonObject.getString("template");
        msg.callbackUrl = jsonObject.getString("callbackUrl");
        msg.headers = jsonObject.getJSONObject("headers");
        msg.method = jsonObject.getString("method");
        msg.baseParams = jsonObject.getJSONObject("baseParams");
        msg.successParams = jsonObject.getJSONObject("successParams");
        msg.failParams = jsonObject.getJSONObject("failParams");

        HornService hornService = BundlePlatform.getService(HornService.class);
        // 没有指定打印机时，使用缓存的打印机
        if (TextUtils.isEmpty(msg.printerMac)) {
            WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
            msg.printerMac = weaklyConfigService.getString("print", "bluetooth_puid", null);
            msg.printerBrand = weaklyConfigService.getString("print", "bluetooth_brand", null);
            msg.printerModel = weaklyConfigService.getString("print", "bluetooth_model", null);
        }

        // 兜底brand
        msg.printerBrand = StringUtils.getOrDefaultIfEmpty(msg.printerBrand, "其他");
        // A configured report API replaces a missing callback URL. dispatch still filters with
        // hasCallbackUrl because this value can be empty too.
        if (TextUtils.isEmpty(msg.callbackUrl)) {
            msg.callbackUrl = HornUtils.getPrintReportResultApi();
        }
        // 兜底header
        if (msg.headers == null) {
            msg.headers = new HashMap<>();
        }
        if (!msg.headers.containsKey("jsVersion")) {
            // The jsVersion header comes from Horn config and falls back to "3.1.0".
            msg.headers.put("jsVersion", hornService.getString("print_report_js_version", "3.1.0"));
        }
        if (!msg.headers.containsKey("storeId")) {
            //noinspection unchecked
            msg.headers.put("storeId", BundlePlatform.getService(TrantorAccountService.class).getStoreId());
        }
        // 兜底请求方法
        if (TextUtils.isEmpty(msg.method)) {
            msg.method = "POST";
        }
        // 兜底上报请求的参数
        if (msg.successParams == null) {
            // The default applies only when the whole object is missing. A successParams object
            // that is present but has no status key is kept as it is, and the same holds for
            // failParams.
            msg.successParams = new HashMap<>();
            msg.successParams.put("status", 20); // 20=打印成功
        }
        if (msg.failParams == null) {
            msg.failParams = new HashMap<>();
            msg.failParams.put("status", 30); // 30=打印失败
        }

        return msg;
    }

    /**
     * Takes Object and casts, so it can serve as the filter function in dispatch.
     */
    private static Boolean hasCallbackUrl(Object it) {
        return ((PrintV2Msg) it).hasCallbackUrl();
    }

    /**
     * Maps the caller's reason to a failure code: 101 gives 10, 102 gives 11, 103 gives 12, and
     * any other value gives 9. For example, 102 reports code 11 with the tenant-mismatch message.
     */
    private static void reportErrorCode(int receiptIsCallbackSuccess, PrintV2Msg msg) {
        if (receiptIsCallbackSuccess == 101) {
            reportResult(false, 10, "未登录", null, null, msg);
        } else if (receiptIsCallbackSuccess == 102) {
            reportResult(false, 11, "租户不匹配", null, null, msg);
        } else if (receiptIsCallbackSuccess == 103) {
            reportResult(false, 12, "门店不匹配", null, null, msg);
        } else {
            reportResult(false, 9, "未知异常", null, null, msg);
        }
    }

    /**
     * 解析消息，有效时连接打印机并打印，结果固定为0。
     */
    @Override
    public Observable<Integer> handle(@NonNull JSONObject msgJson, @Nullable PushMessage pushMessage) {
        // parseMsg runs only on subscription. An invalid message leaves the observable empty, so
        // nothing is emitted and no result or callback is reported. For a valid one, handleMsg
        // only starts the async work, and the emitted 0 does not reflect the print outcome.
        return Observable
                .fromCallable(() -> parseMsg(msgJson))
                .filter(PrintV2MsgHandler::isMsgValid)
                .doOnNext(this::handleMsg)
                .map(PrintV2MsgHandler::toResultCode);
    }

    private static PrintV2Msg parseMsg(JSONObject jsonObject) throws Exception {
        PrintV2Msg msg = buildMsg(jsonObject);
        return msg;
    }

    private static Boolean isMsgValid(Object it) {
        return ((PrintV2Msg) it).isValid();
    }

    private void handleMsg(PrintV2Msg msg) {
        // 上报接收延迟
        if (msg.serverTs > 0) {
            reportReceiveDelay(msg.printerMac, SntpClock.currentTimeMillis() - msg.serverTs);
        }

        if (TextUtils.isEmpty(msg.printerMac)) {
            reportResult(false, 7, "没有配置蓝牙打印机", null, null, msg);
            return;
        }

        PrinterService printerService = BundlePlatform.getService(PrinterService.class);
        // An already connected printer is printed to directly, with connect time recorded as 0.
        if (printerService.isConnected(msg.printerMac)) {
            printToDevice(msg.printerMac, msg, 0);
        } else {
            connectAndPrint(msg.printerMac, msg.printerBrand, msg.printerModel, msg);
        }
    }

    /**
     * Ignores the message, so every valid message that reaches this step maps to code 0.
     */
    private static Integer toResultCode(PrintV2Msg it) {
        return 0;
    }

    /**
     * First logs the outcome, then, if a callback URL exists, sends the callback request. On
     * success, code and msg are neither logged nor sent.
     */
    private static void reportResult(boolean success,
                                     int code,
                                     @Nullable String msg,
                                     @Nullable Map<String, Object> extraInfo,
                                     @Nullable Throwable throwable,
                                     @NonNull PrintV2Msg printMsg) {
        IMessage message = CodeLogger.obtainMessage()
                .setScene(SCENE_NAME)
                .setModule(MODULE_NAME)
                .setEvent("result")
                .setLevel(2);
        if (success) {
            // Type 0 marks success. Type 1 marks failure and carries errCode, errMsg and any
            // throwable; extraInfo is added in both cases.
            message.setType(0);
        } else {
            message.setType(1)
                    .putValue("errCode", code)
                    .putValue("errMsg", msg);
            if (throwable != null) {
                message.setThrowable(throwable);
            }
        }
        if (CollectionUtils.isNotEmpty(extraInfo)) {
            message.putValues(extraInfo);
        }
        message.report();

        // 上报回调
        if (!TextUtils.isEmpty(printMsg.callbackUrl)) {
            Map<String, String> headers = new HashMap<>();
            if (CollectionUtils.isNotEmpty(printMsg.headers)) {
                //noinspection ConstantConditions
                for (String key : printMsg.headers.keySet()) {
                    // Header values are turned into strings, so a numeric storeId of 123 becomes
                    // "123" and a null value becomes "null".
                    headers.put(key, String.valueOf(printMsg.headers.get(key)));
                }
            }

            // baseParams go in first, and successParams or failParams are added after them,
            // overriding shared keys. On failure, "msg" goes in last. Example: baseParams
            // {orderId:1, status:0} with the default failParams gives {orderId:1, status:30,
            // msg:...}.
            Map<String, Object> body = new HashMap<>();
            if (CollectionUtils.isNotEmpty(printMsg.baseParams)) {
                //noinspection ConstantConditions
                body.putAll(printMsg.baseParams);
            }
            if (success) {
                if (CollectionUtils.isNotEmpty(printMsg.successParams)) {
                    //noinspection ConstantConditions
                    body.putAll(printMsg.successParams);
                }
            } else {
                if (CollectionUtils.isNotEmpty(printMsg.failParams)) {
                    //noinspection ConstantConditions
                    body.putAll(printMsg.failParams);
                }
                body.put("msg", msg);
            }

            // The callback's response and errors are both discarded.
            BundlePlatform.getService(ApiService.class)
                    .sendRequest(printMsg.callbackUrl, printMsg.method, headers, body)
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    private void connectAndPrint(@NonNull String mac,
                                 @NonNull String brand,
                                 @Nullable String model,
                                 @NonNull PrintV2Msg msg) {
        // Holds the connect start time so the observer callbacks below can read it.
        AtomicLong connectTiming = new AtomicLong(SntpClock.currentTimeMillis());

        BundlePlatform.getService(PrinterService.class)
                .connectPrinter(mac, brand, model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> extra = new HashMap<>();
                        long duration = SntpClock.currentTimeMillis() - connectTiming.get();
                        extra.put(CONNECT_TIMING_KEY, duration);
                        extra.put("userId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
                        extra.put("deviceId", mac);

                        reportResult(false, 2, "连接蓝牙打印机异常", extra, e, msg);
                    }

                    @Override
                    public void onNext(Boolean connectResult) {
                        long duration = SntpClock.currentTimeMillis() - connectTiming.get();
                        // On success, the connect metric is logged and the connect time is passed
                        // on, so the print report includes it. A false result reports code 2 with
                        // no throwable.
                        if (connectResult) {
                            reportConnectTiming(mac, duration);
                            printToDevice(mac, msg, duration);
                        } else {
                            Map<String, Object> extra = new HashMap<>();
                            extra.put(CONNECT_TIMING_KEY, duration);
                            extra.put("userId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
                            extra.put("deviceId", mac);
                            reportResult(false, 2, "连接蓝牙打印机失败", extra, null, msg);
                        }
                    }
                });
    }

    /**
     * connectTiming is 0 when the printer was already connected, and the measured connect time
     * when connectAndPrint called this.
     */
    private void printToDevice(@NonNull String mac, @NonNull PrintV2Msg msg, long connectTiming) {
        AtomicLong printTiming = new AtomicLong(SntpClock.currentTimeMillis());
        BundlePlatform.getService(PrinterService.class).print(
                mac, 2, null, null, 0, msg.template)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> extra = new HashMap<>();
                        extra.put(CONNECT_TIMING_KEY, connectTiming);
                        extra.put(PRINT_TIMING_KEY, SntpClock.currentTimeMillis() - printTiming.get());
                        extra.put("userId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
                        extra.put("deviceId", mac);
                        reportResult(false, 9, "打印出现异常", extra, e, msg);
                    }

                    @Override
                    public void onNext(Integer printResult) {
                        long duration = SntpClock.currentTimeMillis() - printTiming.get();
                        // A result of 0 means success; only then is the print-time metric logged.
                        if (printResult == 0) {
                            reportPrintTiming(mac, duration);
                        }

                        Map<String, Object> extra = new HashMap<>();
                        extra.put(CONNECT_TIMING_KEY, connectTiming);
                        extra.put(PRINT_TIMING_KEY, duration);
                        extra.put("userId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
                        extra.put("deviceId", mac);
                        // The print result itself becomes the report code, and PrinterUtils turns
                        // it into the message text. For any non-zero result, the callback body
                        // gets failParams plus that text.
                        reportResult(
                                printResult == 0, printResult, PrinterUtils.convertPrintResult(printResult), extra, null, msg);
                    }
                });
    }

    private void reportConnectTiming(String mac, long duration) {
        // Logs the connect duration as the report value under the connect_timing module.
        CodeLogger.obtainMessage()
                .setScene(SCENE_NAME)
                .setModule(CONNECT_TIMING_KEY)
                .setEvent("connect")
                .setType(0)
                .setLevel(2)
                .putValue("deviceId", mac)
                .setReportValue(duration)
                .report();
    }

    private void reportPrintTiming(String mac, long duration) {
        // Logs the print duration as the report value under the print_timing module.
        CodeLogger.obtainMessage()
                .setScene(SCENE_NAME)
                .setModule(PRINT_TIMING_KEY)
                .setEvent("print")
                .setType(0)
                .setLevel(2)
                .putValue("deviceId", mac)
                .setReportValue(duration)
                .report();
    }

    private void reportReceiveDelay(String mac, long delay) {
        IMessage message = CodeLogger.obtainMessage()
                .setScene(SCENE_NAME)
                .setModule(RECEIVE_DELAY_KEY)
                .setEvent(RECEIVE_DELAY_KEY)
                .setType(0)
                .setLevel(2)
                .setReportValue(delay);
        // deviceId is attached only when a MAC is known.
        if (!TextUtils.isEmpty(mac)) {
            message.putValue("deviceId", mac);
        }

        message.report();
    }

    /**
     * Holds one printV2 operation after buildMsg has applied its defaults. The map fields hold
     * either the message's JSON objects or the HashMap defaults.
     */
    private static class PrintV2Msg {
        private long serverTs;
        private String printerMac;
        private String printerBrand;
        @Nullable
        private String printerModel;
        private String template;
        private String callbackUrl;
        private Map<String, Object> headers;
        private String method;
        private Map<String, Object> baseParams;
        private Map<String, Object> successParams;
        private Map<String, Object> failParams;

        /**
         * Used by dispatch, which needs only somewhere to report to.
         */
        private boolean hasCallbackUrl() {
            return !TextUtils.isEmpty(callbackUrl);
        }

        /**
         * Used by handle. The model is not checked and may stay null.
         */
        private boolean isValid() {
            // printerBrand已经兜底
            return !TextUtils.isEmpty(printerMac)
                    && !TextUtils.isEmpty(callbackUrl)
                    && !TextUtils.isEmpty(template);
        }
    }

}
