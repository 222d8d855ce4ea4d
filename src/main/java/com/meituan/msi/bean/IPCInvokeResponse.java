/*
 * Result object sent back across processes: a success flag, typed data on success, and an error
 * code and message otherwise, filled through the setters.
 */
package com.meituan.msi.bean;

/**
 * desc: MSI服务端执行结果回传给客户端的数据类型
 */
public class IPCInvokeResponse<T> {
    /**
     * true 执行成功
     */
    public boolean success;

    /**
     * 成功时的返回值
     */
    T data;

    /**
     * 错误码
     */
    private int errorCode;

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * For example, if setErrorCode is never called, the field keeps its default of 0 and this
     * reports 500.
     */
    public int getErrorCode() {
        //ErrorCode为0时统一返回500
        return errorCode == 0 ? 500 : errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(T data) {
        this.data = data;
    }
}
