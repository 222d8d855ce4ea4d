package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Envelope of every account-service answer: a status, its message and the data.
 */
@Keep
public class EPassportApiResponse<T> implements Serializable {

    public static final int STATUS_SUCCESS = 0;

    private int status = -1;
    private String message;
    private T data;

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public int getStatusCode() {
        return status;
    }

    public void setStatusCode(int status) {
        this.status = status;
    }

    /**
     * The message, or fallback when there is none.
     */
    public String getStatusMessage(String fallback) {
        return message == null || message.isEmpty() ? fallback : message;
    }

    public void setStatusMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
