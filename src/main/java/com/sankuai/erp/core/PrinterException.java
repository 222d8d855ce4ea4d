/*
 * Checked exception carrying an ErrorCode. getCode returns the numeric code, and getMessage
 * prefers the wrapped exception's message over the code's text. The codes are grouped by hundreds:
 * 1xx parameters and driver lookup, 2xx jobs, 3xx initialization, service and connection, and 4xx
 * assistant actions.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 打印机异常信息类
 */
@KeepThis
public class PrinterException extends Exception {

    private final ErrorCode code;
    /**
     * Not passed to the superclass, so getCause() stays null; it is used only for the message.
     */
    private Exception exception;

    public PrinterException(ErrorCode errorCode) {
        code = errorCode;
    }

    public PrinterException(ErrorCode errorCode, Exception e) {
        code = errorCode;
        exception = e;
    }

    public int getCode() {
        return code.getCode();
    }

    @Override
    public String getMessage() {
        // A wrapped exception whose message is null makes this return null rather than the code's
        // text.
        return exception != null ? exception.getMessage() : code.getMessage();
    }

    /**
     * 打印机错误代码类
     */
    public enum ErrorCode {
        PARAM_ERROR(101, "参数错误"),
        PUID_ERROR(102, "驱动 PUID 错误"),
        BRAND_ERROR(103, "驱动 品牌 错误"),
        DRIVER_NOT_FOUND(104, "驱动不存在"),
        PRINT_TYPE_ERROR(105, "通用适配必须传打印机类型"),

        JOB_ERROR(201, "任务错误"),

        NONE_INIT_ERROR(301, "未初始化"),
        INIT_ERROR(302, "请不要初始化"),
        PRINT_SERVICE_ERROR(303, "打印服务连接异常"),
        DRIVER_MANAGER_ERROR(304, "No IDriverManager ! You must onInit a IDriverManager"),
        NOT_SUPPORT_NSD_ERROR(305, "平台不支持NSD"),
        NSD_DISABLE_ERROR(306, "未开启NSD功能"),
        DRIVER_TRANSMIT_ERROR(307, "驱动发送字节失败"),
        DRIVER_CONNECT_ERROR(308, "驱动连接异常"),

        ASSISTANT_NOT_SUPPORT(401,"不支持此功能"),
        ASSISTANT_ACTION_TIMEOUT(402,"操作超时"),
        ASSISTANT_ERROR(403,"操作失败");

        int code;
        String message;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
