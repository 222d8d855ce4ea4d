/*
 * Turns an exception into an ErrorReason that pairs a short error description with a message.
 * msgOf sends null to a shared unknown instance, message-less exceptions to a type check, and all
 * others to a case-insensitive substring search over the NetErrorReason table. Instances are only
 * built through the nested Builder.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

import java.net.SocketTimeoutException;

public class ErrorReason {

    private static final String SOCKET_TIME_OUT_EXCEPTION_DESC = "打印机网络超时";

    /**
     * Shared fallback whose error text the unknown branches reuse; for a null exception msgOf
     * returns this exact object rather than a new one.
     */
    private static final ErrorReason UN_KNOW = newBuilder()
            .error("未知错误")
            .build();

    /**
     * 错误描述
     */
    private String error;

    /**
     * 错误内容
     */
    private String msg;

    public static ErrorReason msgOf(Exception e) {
        if (e == null) {
            return UN_KNOW;
        }
        if (StringUtil.isEmpty(e.getMessage())) {
            //判断异常类型
            return parseExceptionType(e);
        }

        // Table order breaks ties: "Connection reset by peer" also contains "Connection reset",
        // and CONNECT_RESET_BY_PEER wins only because it is declared first. On a match, msg is the
        // table's text, not the exception's own message.
        for (NetErrorReason netErrorReason : NetErrorReason.values()) {
            if (e.getMessage().toLowerCase().contains(netErrorReason.getMsg().toLowerCase())) {
                return ErrorReason.newBuilder()
                        .error(netErrorReason.getError())
                        .msg(netErrorReason.getMsg())
                        .build();
            }
        }
        // No entry matched, so the raw message is kept and paired with the unknown description.
        return ErrorReason.newBuilder()
                .error(UN_KNOW.getError())
                .msg(e.getMessage())
                .build();
    }

    /**
     * 判断异常类型
     */
    private static ErrorReason parseExceptionType(Exception e) {
        if (e == null) {
            return UN_KNOW;
        }
        // Only SocketTimeoutException gets a specific description; msg carries the message that
        // msgOf found empty, unchanged.
        if (e instanceof SocketTimeoutException) {
            return newBuilder().error(SOCKET_TIME_OUT_EXCEPTION_DESC).msg(e.getMessage()).build();
        }
        return ErrorReason.newBuilder()
                .error(UN_KNOW.getError())
                .msg(e.getMessage())
                .build();
    }

    /**
     * 枚举常见网络退出原因
     * 细化打印机（mt, mtethernetprint） 连接失败可能出现的异常信息
     */
    enum NetErrorReason {
        /**
         * Each entry holds a code, a user-facing description and a fragment of exception text,
         * which msgOf compares ignoring case.
         */
        NETWORK_CONNECT_TIMEOUT(1, "打印机连接超时", "connect timed out"),
        NETWORK_READ_TIMEOUT(2, "打印机状态读取超时", "read timed out"),
        NO_ROUTE_TO_HOST(3, "打印机未入网", "No route to host"),
        FAIL_TO_CONNECT(4, "打印机连接失败", "failed to connect to"),
        HOST_IS_DOWN(5, "主机已关闭", "Host is down"),
        CONNECT_RESET_BY_PEER(6, "打印机中断连接", "Connection reset by peer"),
        CONNECT_RESET(7, "连接重置", "Connection reset"),
        CONNECT_REFUSED(8, "连接拒绝", "Connection refused"),
        BROKEN_PIPE(9, "打印机传输信道崩溃", "Broken pipe"),
        SOCKET_CLOSED(10, "打印机关闭连接", "Socket is closed"),
        NETWORK_UNREACHABLE(11, "打印机网络不可用", "Network is unreachable"),
        PRINTER_ADDRESS_ERROR(12, "打印机端口被占用", "Address already in use"),
        FD_EXCEPTION(13, "打印机连接失败，FD达到上限", "Too many open files"),
        RECVFROM_FAILED(14, "打印机Socket连接异常", "recvfrom failed: ETIMEDOUT");

        private int code;
        private String error;
        private String msg;

        NetErrorReason(int code, String error, String msg) {
            this.code = code;
            this.error = error;
            this.msg = msg;
        }

        public String getError() {
            return error;
        }

        public String getMsg() {
            return msg;
        }
    }

    private ErrorReason(Builder builder) {
        error = builder.error;
        msg = builder.msg;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ErrorReason{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * build copies the current error and msg into a new ErrorReason, so reusing the builder
     * afterwards leaves built instances unchanged.
     */
    public static final class Builder {
        private String error;
        private String msg;

        private Builder() {
        }

        public ErrorReason build() {
            return new ErrorReason(this);
        }

        public Builder error(String val) {
            error = val;
            return this;
        }

        public Builder msg(String val) {
            msg = val;
            return this;
        }
    }

}
