/*
 * Sends print metrics and results through two channels. One is log events built on a CodeLogger
 * message with scene "Print" and module "print"; the other is a POST of the final print result to
 * a configured server API. Each event method starts from newReportMessage, sets an event name, a
 * type and a level, attaches values and calls report. In this class type 1 is used on every error
 * event and type 0 on the cost and success events. reportPrintResult does both steps in order,
 * logging the result and then sending the request, and reportPrintResultSimple calls it with no
 * explicit status.
 */
package com.sankuai.saas.biz.push.operation.print;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Actions;

public class PrintReporter {
    public static final String SCENE = "Print";
    public static final String MODULE = "print";

    public static final String CONNECT_COST_EVENT = "connect_cost";
    public static final String PRINT_COST_EVENT = "print_cost";
    public static final String RECEIVE_DELAY_EVENT = "receive_delay";

    /**
     * A new message is obtained for every report, with scene and module already set, so values
     * from one report are not carried into the next.
     */
    private static IMessage newReportMessage() {
        return CodeLogger.obtainMessage().setScene(SCENE).setModule(MODULE);
    }

    /**
     * Builds the base parameter map for a result report. deviceId falls back to an empty string
     * when the BO has no printer info, while userId is taken from the account service as it is.
     */
    public static Map<String, Object> getUserDeviceParams(PrintMsgBO printMsgBO) {
        PrinterInfo printerInfo = printMsgBO.getPrinterInfo();
        Map<String, Object> reportParams = new HashMap<>();
        reportParams.put("userId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
        reportParams.put("deviceId", printerInfo == null ? "" : printerInfo.getPuid());
        return reportParams;
    }

    public static void reportConnectCost(String deviceId, long connectCost) {
        newReportMessage()
                .setEvent(CONNECT_COST_EVENT)
                .setType(0)
                .setLevel(2)
                .putValue("deviceId", deviceId)
                .setReportValue(connectCost)
                .report();
    }

    /**
     * The full raw message is attached as JSON text under "msg" and s is used as the title;
     * message must be non-null because toJSONString is called on it.
     */
    public static void reportDataParseError(String s, JSONObject message, Exception e) {
        newReportMessage()
                .setEvent("data_parse_error")
                .setType(1)
                .setLevel(2)
                .putValue("msg", message.toJSONString())
                .setTitle(s)
                .setThrowable(e)
                .report();
    }

    public static void reportPrintCost(String deviceId, long printCost) {
        newReportMessage()
                .setEvent(PRINT_COST_EVENT)
                .setType(0)
                .setLevel(2)
                .putValue("deviceId", deviceId)
                .setReportValue(printCost)
                .report();
    }

    /**
     * Logged at level 1, unlike the other events here, which use level 2. On failure the error
     * code and message are attached, plus the throwable when present; on success they are left
     * out. Non-empty extra values are added in both cases.
     */
    public static void reportResult(boolean result, int resultCode,
                                    @Nullable String resultMsg,
                                    @Nullable Throwable throwable,
                                    @Nullable Map<String, Object> values) {
        IMessage message = newReportMessage();
        message.setEvent("result")
                .setLevel(1);
        if (result) {
            message.setType(0);
        } else {
            message.setType(1)
                    .putValue("errCode", resultCode)
                    .putValue("errMsg", resultMsg);
            if (throwable != null) {
                message.setThrowable(throwable);
            }
        }

        if (CollectionUtils.isNotEmpty(values)) {
            message.putValues(values);
        }
        message.report();
    }

    public static void reportPrintResult(boolean result, int resultCode, @Nullable String resultMsg,
                                         @Nullable Map<String, Object> reportParams,
                                         @Nullable Throwable throwable, @NonNull PrintMsgBO printMsgBO,
                                         @Nullable PrinterInfo printerInfo, Integer status) {
        // Logging comes first, so the local record exists even if building the server request
        // fails.
        reportResult(result, resultCode, resultMsg, throwable, reportParams);
        sendPrintResultRequest(result, resultCode, resultMsg, printMsgBO, printerInfo, status);
    }

    /**
     * deviceId is attached only when it is non-empty, whereas reportConnectCost and
     * reportPrintCost always put it.
     */
    public static void reportReceiveDelay(String deviceId, long receiveDelay) {
        IMessage message = newReportMessage();
        message.setEvent(RECEIVE_DELAY_EVENT)
                .setType(0)
                .setLevel(2)
                .setReportValue(receiveDelay);
        if (!TextUtils.isEmpty(deviceId)) {
            message.putValue("deviceId", deviceId);
        }
        message.report();
    }

    public static void reportUnifyDecompressCost(long decompressCost) {
        newReportMessage()
                .setEvent("unify_data_decompress_cost")
                .setType(0)
                .setLevel(2)
                .setReportValue(decompressCost)
                .report();
    }

    /**
     * Attaches the template as it stands on the BO; because convertUnifiedMessages assigns the
     * decompressed result before calling this, this is the text left after decompression, not the
     * compressed input.
     */
    public static void reportUnifyDecompressError(PrintMsgBO printMsgBO) {
        newReportMessage()
                .setEvent("unify_data_decompress_error")
                .setType(1)
                .setLevel(2)
                .putValue("rawTemplate", printMsgBO.template)
                .report();
    }

    public static void reportUnifyParseCost(long parseCost) {
        newReportMessage()
                .setEvent("unify_data_parse_cost")
                .setType(0)
                .setLevel(2)
                .setReportValue(parseCost)
                .report();
    }

    /**
     * rawTemplate holds the decompressed text when the message was compressed, and the pushed
     * template otherwise.
     */
    public static void reportUnifyParseError(PrintMsgBO printMsgBO) {
        newReportMessage()
                .setEvent("unify_data_parse_error")
                .setType(1)
                .setLevel(2)
                .putValue("rawTemplate", printMsgBO.template)
                .report();
    }

    /**
     * 向商家工作台服务端发送打印结果.
     */
    public static void sendPrintResultRequest(boolean result, int resultCode,
                                              @Nullable String resultMsg, @NonNull PrintMsgBO printMsgBO,
                                              @Nullable PrinterInfo printerInfo, Integer status) {
        // The server result is keyed by requestId, so a BO without one sends no request at all.
        if (TextUtils.isEmpty(printMsgBO.requestId)) {
            return;
        }

        String hornVersion = HornUtils.getPrintReportJsVersion();
        String serviceUrl = HornUtils.getPrintReportResultApi();

        Map<String, String> headers = new HashMap<>();
        // Falls back to "3.1.0" when no report script version is configured.
        headers.put("jsVersion", StringUtils.getOrDefaultIfEmpty(hornVersion, "3.1.0"));

        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
        String storeId = accountService.getStoreId();
        headers.put("storeId", storeId);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result_code", resultCode);
        params.put("msg", resultMsg);
        params.put("requestId", printMsgBO.requestId);
        params.put("sceneId", printMsgBO.sceneId);
        // An explicit status takes precedence; otherwise it is derived from result, so a failed
        // print with a null status sends 30 and a successful one sends 20.
        if (status != null) {
            params.put("status", status);
        } else {
            params.put("status", (result ? 20 : 30));
        }
        // deviceSubType is sent only when a printer type is stored, which here means non-null
        // because DEFAULT_PRINTER_TYPE is null. A type that is not an integer string makes
        // Integer.valueOf throw; the error is logged and reported, and the request still goes out
        // without that field.
        if (printerInfo != null && printerInfo.getPrinterType() != PrinterInfo.DEFAULT_PRINTER_TYPE) {
            try {
                params.put("deviceSubType", Integer.valueOf(printerInfo.getPrinterType()));
            } catch (Exception e) {
                SaLogger.errorWithThrowable("PrintMsgHandler", "deviceSubType parse exception", e);
                newReportMessage()
                    .setEvent("print_report")
                    .setLevel(2)
                    .setType(1)
                    .putValue("errMsg", "deviceSubType parse exception")
                    .setThrowable(e)
                    .report();
            }
        }

        // The request is fire and forget: both the response and any error are dropped by the empty
        // actions.
        BundlePlatform.getService(ApiService.class)
                .sendRequest(serviceUrl, "POST", headers, params)
                .subscribe(
                        Actions.empty(),
                        Actions.empty()
                );
    }

    /**
     * Passes a null status, so sendPrintResultRequest derives the status from printResult.
     */
    public static void reportPrintResultSimple(boolean printResult, int resultCode, @Nullable String printMessage, @Nullable Map<String, Object> params, @Nullable Throwable throwable, @NonNull PrintMsgBO topObject, @Nullable PrinterInfo printerInfo) {
        reportPrintResult(printResult, resultCode, printMessage, params, throwable, topObject, printerInfo, null);
    }
}
