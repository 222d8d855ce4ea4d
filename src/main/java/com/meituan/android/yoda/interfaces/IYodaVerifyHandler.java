/*
 * Receives a verification's start and end, each with token, state and optional Bundle, then one
 * outcome.
 */
package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface IYodaVerifyHandler {
    void onVerifyStart(String token, int state, @Nullable Bundle bundle);
    void onVerifyEnd(String token, int state, @Nullable Bundle bundle);
    /**
     * The outcomes are cancel, an Error, or success with an SDK result string.
     */
    void onCancel(String token);
    void onError(String token, com.meituan.android.yoda.retrofit.Error error);
    void onSuccess(String token, String sdkResult);
}
