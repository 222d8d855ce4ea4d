package com.meituan.msi.api;

import com.meituan.msi.bean.ApiException;

/**
 * A call that is dropped on purpose (e.g. no activity attached): the caller gets the API's
 * fallback value, and the failure is not reported as an error.
 */
public class IgnoreApiException extends ApiException {
    public IgnoreApiException(String errorMessage) {
        super(errorMessage);
    }
}
