package com.meituan.android.edfu.mbar.netservice.bean;

import androidx.annotation.Keep;

/**
 * The scan service's reply: a code (0 on success), a message and the result.
 */
@Keep
public class BaseResult<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
