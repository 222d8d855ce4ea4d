package com.meituan.passport.converter;

import com.meituan.passport.exception.ApiException;

/**
 * Gets a failed sign-in request. Returns true when the caller should still show the error
 * message itself.
 */
public interface FailedCallbacks {
    boolean onFailed(ApiException e, boolean showMessage);
}
