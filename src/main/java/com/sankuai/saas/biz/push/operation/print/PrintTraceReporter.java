/*
 * Writes step-by-step trace logs of the print chain, gated by a remote switch. Callers pass an
 * event name from EVENT, plus optional extras keyed by VALUE names. reportTraceLog returns at once
 * when the switch is off. Otherwise it builds a JSON extra holding account, device, app version,
 * report time, current printer and order fields, and sends it as a business log with scene "print"
 * and module "print_chain". Order fields come from the PrintMsgBO when one is given and from the
 * raw JSONObject otherwise. Extras are merged last, and any failure while building or sending is
 * caught and logged.
 */
package com.sankuai.saas.biz.push.operation.print;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.push.util.ParserUtils;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrintTraceReporter {
    /**
     * Switch key read by isTraceEnabled, with false passed as the default, so tracing is off
     * unless the switch is set.
     */
    private static final String ENABLE_UPLOAD_KEY = "enable_upload_print_trace_key";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String SCENE = "print";
    public static final String MODULE = "print_chain";

    /**
     * Event names that callers pass as the message argument of the report methods; each becomes
     * the log's event.
     */
    public static interface EVENT {
        String DO_NEXT = "do_next";
        String CHECK_PRINTER = "check_printer";
        String CHECK_PRINTER_RESULT = "check_printer_result";
        String REAL_DO_PRINT = "real_do_print";
        String REAL_DO_PRINT_RESULT = "real_do_print_result";
        String RECEIVE = "receive";
        String DATA_PARSE_SUCCESS = "data_parse_success";
        String UNIFY_DECOMPRESS_RESULT = "unify_data_decompress_result";
        String UNIFY_PARSE_RESULT = "unify_data_parse_result";
        String GET_PRINTER_INFO = "get_printer_info";
        String REMEDY_ORDER = "remedy_order";
        String CHANNEL_CLOSE_PRINT = "channel_close_print";
        String CHECK_PRINTER_CONNECTED = "check_printer_connected";
        String START_CONNECT = "start_connect";
        String CONNECT_RESULT = "connect_result";
        String START_PRINT = "start_print";
        String HAS_PRINTED = "has_printed";
        String OUT_OF_FAILED_COUNT = "out_of_failed_count";
        String OUT_OF_FAILED_TIME = "out_of_failed_time";
        String PRINT_RESULT = "print_result";
        String ADD_TO_FAIL_QUEUE = "add_to_fail_queue";
        String ADD_TO_TIMEOUT_MAP = "add_to_timeout_map";
        String TIMEOUT_BUT_DO_NOTHING = "timeout_but_do_nothing";
        String NOT_SUCCESS_BUT_END = "not_success_but_end";
        String PRINT_FROM_TIMEOUT_MAP = "print_from_timeout_map";
        String REMOVE_TIMEOUT_CAUSE_FINAL_SUCCESS = "remove_timeout_cause_final_success";
        String TIMEOUT_ORDER_REMOVE_CAUSE_DRIVER = "timeout_order_remove_cause_driver";
        String PRINT_FROM_FAIL_QUEUE = "print_from_fail_queue";
        String REMINISCENT_DATA_READY = "reminiscent_data_ready";
        String ADD_PRINT = "add_print";
        String ADD_PRINT_REFUSED = "add_print_refused";
    }

    /**
     * Keys for the extras map. VALUE_KEY is special: reportTraceLog lifts its entry into the log's
     * value field, and it is also copied into the JSON extra along with the other keys.
     */
    public static interface VALUE {
        String VALUE_KEY = "value";
        String MESSAGE = "message";
        String NEXT_DO = "next_do";
        String NEXT_DO_FROM = "next_do_from";
        String CUR_PRINTS_SIZE = "cur_prints_size";
        String CONNECT_COST = "connect_cost";
        String DATA_PARSE_TOTAL_COST = "data_parse_total_cost";
        String UNIFY_DATA_PARSE_COST = "unify_data_parse_cost";
        String UNIFY_DATA_DECOMPRESS_COST = "unify_data_decompress_cost";
        String TEMPLATE = "template";
        String PRINT_TIMING = "printTiming";
        String DRIVER_TYPE = "driverType";
        String PRINT_SDK_RESULT = "print_sdk_result";
    }

    /**
     * Returns a mutable HashMap so callers can add more keys, as the converter does with
     * VALUE_KEY.
     */
    public static Map<String, Object> createSingleEntryMap(String key, Object value) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(key, value);
        return resultMap;
    }

    /**
     * 构建追踪报告的 JSON 字符串。
     *
     * @param object 包含请求参数的 JSONObject
     * @param printMsgBO 打印消息的 BO 对象
     * @param values 需要添加到 JSON 字符串的额外数据
     * @return 构建好的 JSON 字符串
     */
    public static String buildTraceJson(JSONObject object, PrintMsgBO printMsgBO, Map<String, Object> values) {
        // 获取账户服务相关信息
        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
        // Null store and tenant ids become empty strings; the user id goes through String.valueOf
        // whatever its value.
        String storeId = StringUtils.nullToEmpty(accountService.getStoreId());
        String tenantId = StringUtils.nullToEmpty(accountService.getTenantId());
        String account = String.valueOf(accountService.getUserId());

        // 创建 JSON 对象并填充基础信息
        JSONObject traceJsonObject = new JSONObject();
        traceJsonObject.put("device_id", SaContext.getUuidAndReportIfEmpty());
        traceJsonObject.put("application", "android_order");
        traceJsonObject.put("tenant_id", tenantId);
        traceJsonObject.put("store_id", storeId);
        traceJsonObject.put("version", SaContext.getEffectiveVersionName());
        traceJsonObject.put("account", account);
        // Formats the current time with DATE_PATTERN, to the second.
        traceJsonObject.put("report_time", DateUtils.formatMillis(DATE_PATTERN, new Date().getTime()));

        // 填充打印机信息
        PrinterInfo printerInfo = PrinterInfo.loadPrinterInfo();
        // Printer data is loaded fresh from stored config on every trace, not taken from the BO,
        // so it reflects the printer configured when the trace is written.
        traceJsonObject.put("printer_puid", printerInfo.getPuid());
        traceJsonObject.put("printer_brand", printerInfo.getDisplayBrand());
        traceJsonObject.put("printer_modle", printerInfo.getModel());

        // 填充 BO 或请求参数
        if (printMsgBO != null) {
            traceJsonObject.put("job_id", printMsgBO.getPrintJobId());
            traceJsonObject.put("order_trace_id", printMsgBO.batchNo);
            traceJsonObject.put("print_timing", printMsgBO.printTiming);
            traceJsonObject.put("scene_type", printMsgBO.contentType);
            traceJsonObject.put("unify_flag", printMsgBO.unifyPushFlag);
            traceJsonObject.put("unify_compressed", printMsgBO.unifyCompressed);
            traceJsonObject.put("unify_reminiscent", printMsgBO.unifyReminiscent);
        } else if (object != null) {
            traceJsonObject.put("order_trace_id", object.getString("batchNo"));
            traceJsonObject.put("print_timing", object.getIntValue("printTiming"));
            traceJsonObject.put("scene_type", object.getIntValue("contentType"));
            traceJsonObject.put("unify_flag", object.getBooleanValue("unifyPushFlag"));
            traceJsonObject.put("unify_compressed", object.getBooleanValue("unifyCompressed"));
            traceJsonObject.put("unify_reminiscent", object.getBooleanValue("unifyReminiscent"));
        }

        // 添加额外数据
        if (values != null) {
            // Extras go in last, so an extra key equal to a base key such as store_id replaces the
            // base value.
            traceJsonObject.putAll(values);
        }

        // 返回构建好的 JSON 字符串
        return traceJsonObject.toJSONString();
    }

    /**
     * 生成追踪报告的日志。
     *
     * @param message 日志消息
     * @param object  请求参数
     * @param printMsgBO      打印信息对象
     * @param values  额外的日志数据
     */
    public static void reportTraceLog(String message, JSONObject object, PrintMsgBO printMsgBO, Map<String, Object> values) {
        // Check if tracking is enabled; if not, return early
        if (!isTraceEnabled()) {
            return;
        }
        // The log value is the extras' VALUE_KEY entry as text, for example "0" for an empty
        // decompress result, or "1" when no such entry exists; the device uuid serves as the trace
        // id.
        try {
            // 构建 JSON 追踪数据
            String jsonStr = buildTraceJson(object, printMsgBO, values);
            // 确定数值类型
            String value = (values != null && values.containsKey(VALUE.VALUE_KEY)) ? String.valueOf(values.get(VALUE.VALUE_KEY)) : "1";
            // 构建并发送日志
            BundlePlatform.getService(CodeLogService.class)
                    .obtainBusinessLog()
                    .setValue(value)
                    .setScene(SCENE)
                    .setModule(MODULE)
                    .setEvent(message)
                    .setTraceId(SaContext.getUuidAndReportIfEmpty())
                    .setExtra(jsonStr)
                    .report();
        } catch (Exception e) {
            SaLogger.errorWithThrowable("ReportPrintTraceManager", "report error", e);
        }
    }

    /**
     * Read on every report call, so a change to the switch takes effect on the next trace.
     */
    private static boolean isTraceEnabled() {
        return ParserUtils.getSwitchValue(ENABLE_UPLOAD_KEY, false);
    }

    /**
     * Traces from the raw JSONObject alone, with no BO and no extras.
     */
    public static void reportTrace(String message, JSONObject object) {
        reportTraceLog(message, object, null, null);
    }

    public static void reportTraceWithBo(String message, PrintMsgBO printMsgBO) {
        reportTraceLog(message, null, printMsgBO, null);
    }

    /**
     * Extras are passed through unchanged, so a VALUE_KEY entry in them sets the log value.
     */
    public static void reportTraceWithBoAndExtra(String message, PrintMsgBO printMsgBO, Map<String, Object> extra) {
        reportTraceLog(message, null, printMsgBO, extra);
    }
}
