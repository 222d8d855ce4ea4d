/*
 * Generic reply of the device calls: an int status, a payload typed by T and an Error holding a
 * code and message; success is read from status, not from a code field.
 */
package com.meituan.ssologin.entity.response;

/**
 * 设备管理接口通用结果.
 */
public class DeviceBaseResponse<T> {

    /** HTTP状态, 200 为成功 */
    private int status;

    /** 返回数据 */
    private T data;

    /** 错误信息 */
    private Error error;

    public int getStatus() {
        return status;
    }

    /**
     * For example DeviceBaseResponse<DeviceListResponse> returns a DeviceListResponse here, or
     * null if unfilled.
     */
    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * IAM错误信息.
     */
    public static class Error {

        /** 错误码 */
        private int code;

        /** 错误描述 */
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

}
