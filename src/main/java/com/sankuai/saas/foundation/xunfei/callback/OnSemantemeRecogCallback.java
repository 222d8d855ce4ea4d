/*
 * Reports the outcome of a semantic recognition request as a result string or as an error code.
 */
package com.sankuai.saas.foundation.xunfei.callback;

import androidx.annotation.Nullable;

public interface OnSemantemeRecogCallback {

    void onSuccess(String result);

    void onFail(String errorCode, @Nullable Throwable errorMessage);
}
