/*
 * Reads the print flow's switches, failure limits and reporting settings from HornService. It
 * passes a fallback value with every key. Most reads use the "empower_native_config" namespace,
 * but the two report settings at the end call a getString that takes no namespace argument. The
 * failure limits use -1 to mean no limit. The timeout rule is a comma-separated list of driverType
 * values, matched by containsDriverType.
 */
package com.sankuai.saas.biz.push.operation.print;

import android.text.TextUtils;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class HornUtils {

    /**
     * 打印失败次数上限，为“-1”则表示不做此项限制
     */
    public static final String maxFailedCountKey = "printer_maximum_count_of_print_failed";

    /**
     * 首次打印失败后的持续时长上限（毫秒），为“-1”则表示不做此项限制
     */
    public static final String maxFailedTimeKey = "printer_maximum_time_of_print_failed";

    /**
     * Read by isNewFlowDisabled with fallback false, so the new flow stays enabled unless the
     * config turns it off.
     */
    public static final String disableNewFlowKey = "printer_disable_new_flow";

    /**
     * 是否开启 jobId 的原则， true： 使用 md5 ，flse：使用 batchNo -contentType-printTiming
     */
    private static final String jobIdByMd5Key = "print_jobid_by_md5";

    /**
     * 当收到 {@code PrinterJobStatusListener#JOB_STATUS_TIMEOUT} 时，应该根据 {@code driverType} 进行不同的处理。
     * 配置里用半角逗号分隔需要进行最终打印结果确认的 driverType
     */
    public static final String awaitingFinalResultKey = "printer_device_awaiting_final_result_on_timeout";

    /**
     * Read by isDiyExecutorEnabled with fallback true.
     */
    public static final String diyExecutorKey = "printer_device_use_diy_executor";

    private static final String printReportJsVersionKey = "print_report_js_version";
    /**
     * Because the fallback is null, getPrintReportJsVersion can return null when nothing is
     * configured.
     */
    private static final String printReportJsVersionDefaultValue = null;

    private static final String printReportResultApiKey = "print_report_result_api";
    public static final String printUpdateUrl = "https://print-api.example/printer/update";

    /**
     * 判断 driverType 是否存在配置中，配置中用逗号分隔每个 driverType ，前后都允许有空格
     *
     * @param driverTypeConfig 配置项的值
     * @param driverType       要查找的 driverType
     * @return true if 配置中存在
     * false otherwise
     */
    private static boolean containsDriverType(String driverTypeConfig, int driverType) {
        // A null or empty config matches no driverType.
        if (TextUtils.isEmpty(driverTypeConfig)) {
            return false;
        }
        // String.split drops trailing empty strings, so a trailing comma is harmless: "0," splits
        // to ["0"].
        String[] driverTypeArray = driverTypeConfig.split(",");
        for (String item : driverTypeArray) {
            // Each item is trimmed before the compare. For example, with config " 1, 3 " and
            // driverType 3, the item " 3" becomes "3" and matches; driverType 2 matches nothing
            // and returns false.
            if (item.trim().equals(String.valueOf(driverType))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNewFlowDisabled() {
        return BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", disableNewFlowKey, false);
    }

    public static long getMaximumFailedCount() {
        HornService service = BundlePlatform.getService(HornService.class);
        // The fallback -1 turns the failure-count limit off in NewPrintFLow.isOverFailedCount.
        return service.getLong("empower_native_config", maxFailedCountKey, -1);
    }

    public static long getMaximumFailedTime() {
        HornService service = BundlePlatform.getService(HornService.class);
        // The fallback -1 turns the failure-duration limit off in NewPrintFLow.isOverFailedTime.
        return service.getLong("empower_native_config", maxFailedTimeKey, -1);
    }

    public static boolean isPrintJobIdByMd5Enabled() {
        // With no config, job ids default to the MD5 form in PrintMsgBO.getPrintJobId.
        return BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", jobIdByMd5Key, true);
    }

    public static boolean isAwaitingFinalResultOnTimeout(int driverType) {
        String config = BundlePlatform.getService(HornService.class)
                .getString("empower_native_config", awaitingFinalResultKey, "0,");
        return containsDriverType(config, driverType);
    }

    public static boolean isDiyExecutorEnabled() {
        HornService service = BundlePlatform.getService(HornService.class);
        return service.getBoolean("empower_native_config", diyExecutorKey, true);

    }

    public static String getPrintReportJsVersion() {
        HornService service = BundlePlatform.getService(HornService.class);
        return service.getString(printReportJsVersionKey, printReportJsVersionDefaultValue);
    }

    public static String getPrintReportResultApi() {
        HornService service = BundlePlatform.getService(HornService.class);
        // Falls back to the printUpdateUrl constant when no API is configured.
        return service.getString(printReportResultApiKey, printUpdateUrl);
    }
}
