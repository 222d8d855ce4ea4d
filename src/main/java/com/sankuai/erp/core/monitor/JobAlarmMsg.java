/*
 * Builds alarm text for failed jobs: the caller's label, the exception's toString, up to 9 of its
 * stack frames, then one level of cause with up to 9 of its frames. The public labels are the
 * texts passed in by the transmitters.
 */
package com.sankuai.erp.core.monitor;

/**
 * 创建公用的报警信息
 *
 */
public class JobAlarmMsg {
    public static final String JOB_BUILD_ERROR_MSG = "任务构建报错 ";
    public static final String JOB_TRANSMIT_ERROR_MSG = "任务传输报错 ";
    public static final String HARDWARE_DRIVER_ERROR_MSG = "硬件驱动服务报错 ";
    public static final String DEVICE_EXCEPTION_ERROR_MSG = "设备异常报错 ";
    public static final String UNKNOWN_ERROR_MSG = "未知报错 ";
    /**
     * Maximum number of frames printed per stack trace.
     */
    private static final int MAX_STACK_DEPTH = 9;

    private static void appendStackTrace(StringBuffer stringBf, StackTraceElement[] stacks) {
        int count = 0;
        for (StackTraceElement stackTraceElement : stacks) {
            stringBf.append("\tat ").append(stackTraceElement).append("\n");
            // Example: a 20-frame trace prints 9 frames and then "... 11 more". A trace of exactly
            // 9 frames still ends with "... 0 more".
            if (++count >= MAX_STACK_DEPTH) {
                stringBf.append("\t... ").append(stacks.length - count).append(" more").append("\n");
                break;
            }
        }
    }

    /**
     * 创建报警信息，在现有的提示语句上添加错误信息及其堆栈
     *
     * @param alarmMsg  基础报错文字
     * @param exception 错误输出的信息
     */
    public static String formatAlarmMessage(String alarmMsg, Exception exception) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(alarmMsg).append("\n");
        stringBuffer.append(exception.toString()).append("\n");
        appendStackTrace(stringBuffer, exception.getStackTrace());
        // Only the direct cause is appended; causes nested deeper are not written.
        Throwable ca = exception.getCause();
        if (ca == null) {
            return stringBuffer.toString();
        }
        stringBuffer.append("Caused by: ").append(ca).append("\n");
        appendStackTrace(stringBuffer, ca.getStackTrace());
        return stringBuffer.toString();
    }
}
