/*
 * Resends a failed session; the retry handlers call it while retries remain.
 */
package com.dianping.sdk.pike.handler;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.service.PikeSession;

public interface RetryDelegate {
    void onRetry(@NonNull PikeSession session);
}
