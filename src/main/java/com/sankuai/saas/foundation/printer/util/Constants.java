/*
 * Shared names for the printer module: a log scene tag, a sentinel for an unknown driver type,
 * configuration keys for reconnecting, job timeout, bluetooth timing, status checks after a
 * timeout and auto retry, and the scene, module and event names used in business logs.
 */
package com.sankuai.saas.foundation.printer.util;

public class Constants {

    public static final String LOG_SCENE = "BizPrinter";
    /**
     * -1 marks a driver type that could not be determined.
     */
    public static final int UNKNOWN_DRIVER_TYPE = -1;
    /**
     * 新重连方式
     */
    public static final String PRINTER_CONNECT_BY_NEW_RECONNECT = "printer_connect_by_reconnect";
    /**
     * 任务超时时间
     */
    public static final String PRINTER_PRINT_JOB_TIMEOUT_INTERVAL = "printer_print_job_timeout_interval";
    public static final String PRINTER_PRINT_JOB_BLUETOOTH_FISHING_TIME = "printer_print_job_bluetooth_fishing_time";
    /**
     * 打印超时后是否需要实时查询打印机 状态后再返回结果
     */
    public static final String PRINTER_PRINT_JOB_TIMEOUT_NEED_ORIGINAL_STATUS = "printer_print_job_timeout_need_original_status";
    /**
     * 自动重试开关
     */
    public static final String PRINTER_PRINT_JOB_AUTO_RETRY_COUNT = "printer_print_job_auto_retry_count";
    public static final String BUSINESS_LOG_PRINT_SCENE = "print";
    public static final String BUSINESS_LOG_PRINT_MODULE = "print_chain";
    public static final String BUSINESS_LOG_PRINT_EVENT_CONNECT = "sdk_connect_result";
    public static final String BUSINESS_LOG_PRINT_EVENT_PRINTER_STATUS = "printer_status";
}
