/*
 * Sends print-chain trace events to CodeLogService as business logs. Every overload passes into
 * the four-argument report. That method stops early if the remote switch is off or if no order
 * data was given. It reads the batch number, print timing and content type from the print message
 * when one is present, and otherwise from the order JSON. It then adds device, account, store and
 * version details, merges in the caller's extras, and sends one log record. Any Exception raised
 * while building or sending is caught and logged, so report never passes one on to its caller.
 */
package com.sankuai.saas.biz.push.report;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.push.operation.print.PrintMsgBO;
import com.sankuai.saas.biz.push.util.ParserUtils;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Date;
import java.util.Map;

public class ReportPrintTraceManager {
    /**
     * Every record carries this scene and module; only the event name varies between calls.
     */
    public static final String SCENE_PRINT = "print";
    public static final String MODULE_PRINT_CHAIN = "print_chain";

    /**
     * 其他
     */
    public static final String EVENT_RECEIVE = "receive";
    public static final String EVENT_DATA_PARSE_SUCCESS = "data_parse_success";
    public static final String EVENT_GET_PRINTER_INFO = "get_printer_info";
    public static final String EVENT_CHANNEL_CLOSE_PRINT = "channel_close_print";
    public static final String EVENT_HAS_PRINTED = "has_printed";
    public static final String EVENT_CHECK_PRINTER_CONNECTED = "check_printer_connected";
    public static final String EVENT_START_PRINT = "start_print";
    public static final String EVENT_PRINT_RESULT = "print_result";
    /**
     * 链接
     */
    public static final String EVENT_DO_CONNECT = "do_connect";
    public static final String EVENT_CONNECT_RESULT = "connect_result";

    /**
     * 兜底
     */
    // 从订单重试
    public static final String EVENT_REMEDY_ORDER = "remedy_order";
    // 失败进队列
    public static final String EVENT_PRINT_FAIL_ORDER_TO_QUEUE = "print_fail_order_to_queue";
    public static final String EVENT_PRINT_NOT_SUCCESS_BUT_END = "print_not_success_but_end";
    // 失败回捞到本地queue
    public static final String EVENT_PRINT_FAIL_ORDER_LOCAL = "print_fail_order_local";

    /**
     * 回捞数据
     */
    public static final String EVENT_REMINISCENT_DATA_READY = "reminiscent_data_ready";

    /**
     * 定时过期
     */
    public static final String EVENT_TIMEOUT_ORDER_ADD_TO_WAITING_MAP = "print_timeout_order_add_to_waiting_map";
    public static final String EVENT_TIMEOUT_ORDER_SKIP_BECAUSE_DRIVER = "print_timeout_order_do_not_add_because_driver";
    public static final String EVENT_TIMEOUT_ORDER_PRINT_FROM_WAITING_MAP = "print_timeout_order_print_from_waiting_map";
    public static final String EVENT_TIMEOUT_ORDER_REMOVE_FROM_WAITING_MAP = "print_timeout_order_remove_from_waiting_map";
    public static final String EVENT_TIMEOUT_ORDER_REMOVE_BECAUSE_DRIVER = "print_timeout_order_remove_because_driver";

    /**
     * Read with a default of false, so reporting stays off unless the switch is turned on.
     */
    private static final String UPLOAD_TRACE_SWITCH_KEY = "enable_upload_print_trace_key";

    /**
     * Used to format report_time from the current wall-clock time.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";


    public static void report(String event, JSONObject orderExtra) {
        report(event, orderExtra, null, null);
    }

    public static void report(String event, PrintMsgBO printSharkMsg) {
        report(event, null, printSharkMsg, null);
    }

    public static void report(String event, PrintMsgBO printSharkMsg,
            Map<String, Object> extraInfo) {
        report(event, null, printSharkMsg, extraInfo);
    }

    /**
     * 打印链路打点上报
     *
     * @param event         事件
     * @param orderJson     订单 JSON 数据
     * @param printSharkMsg 打印消息
     * @param extra         额外信息
     */
    public static void report(String event, JSONObject orderJson, PrintMsgBO printSharkMsg,
            Map<String, Object> extra) {
        // Checked first, so when reporting is off no service lookups or JSON building take place.
        if (!isUploadEnabled()) {
            return;
        }

        // At least one data source is needed. With both null, the orderJson reads below would
        // fail.
        if (orderJson == null && printSharkMsg == null) {
            return;
        }

        try {
            // When both sources are given, printSharkMsg wins for every field and orderJson is
            // ignored. With fastjson, a missing key gives null from getString and 0 from
            // getIntValue.
            String orderTraceId = printSharkMsg != null ? printSharkMsg.batchNo : orderJson.getString("batchNo");
            int printTiming = printSharkMsg != null ? printSharkMsg.printTiming : orderJson.getIntValue("printTiming");
            int sceneType = printSharkMsg != null ? printSharkMsg.contentType : orderJson.getIntValue("contentType");
            TrantorAccountService accountService = BundlePlatform
                    .getService(TrantorAccountService.class);
            String poiId = StringUtils.nullToEmpty(accountService.getStoreId());
            String appId = StringUtils.nullToEmpty(accountService.getTenantId());
            String accountId = String.valueOf(accountService.getUserId());

            JSONObject extraInfo = new JSONObject();
            // The same device id is also used as the log's trace id below.
            extraInfo.put("device_id", SaContext.getUuidAndReportIfEmpty());
            extraInfo.put("order_trace_id", orderTraceId);
            extraInfo.put("application", "android_order");
            extraInfo.put("tenant_id", appId);
            extraInfo.put("store_id", poiId);
            extraInfo.put("version", SaContext.getEffectiveVersionName());
            extraInfo.put("account", accountId);
            extraInfo.put("report_time",
                    DateUtils.formatMillis(DATE_TIME_PATTERN, new Date().getTime()));
            extraInfo.put("print_timing", printTiming);
            extraInfo.put("scene_type", sceneType);
            // job_id is only added for reports built from a print message.
            if (printSharkMsg != null) {
                extraInfo.put("job_id", printSharkMsg.getPrintJobId());
            }
            if (extra != null) {
                // Caller extras are merged after the built-in keys, so a matching key replaces the
                // built-in value. For example, an extra "version" entry replaces the app version.
                extraInfo.putAll(extra);
            }
            String sExtraInfo = extraInfo.toJSONString();
            // An extra "value" entry sets the log value and is also copied into the extra JSON.
            // Without it, each record counts as "1".
            String realValue = extra != null && extra.containsKey("value")
                    ? String.valueOf(extra.get("value"))
                    : "1";
            BundlePlatform.getService(CodeLogService.class)
                    .obtainBusinessLog()
                    .setValue(realValue)
                    .setScene(SCENE_PRINT)
                    .setModule(MODULE_PRINT_CHAIN)
                    .setEvent(event)
                    .setTraceId(SaContext.getUuidAndReportIfEmpty())
                    .setExtra(sExtraInfo)
                    .report();
        } catch (Exception e) {
            // Errors from service lookups, JSON building or the log call end up here instead of
            // breaking the print flow.
            SaLogger.errorWithThrowable("ReportPrintTraceManager", "report error", e);
        }
    }

    private static boolean isUploadEnabled() {
        return ParserUtils.getSwitchValue(UPLOAD_TRACE_SWITCH_KEY, false);
    }

}
