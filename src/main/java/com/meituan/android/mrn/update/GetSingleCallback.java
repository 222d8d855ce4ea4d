/*
 * Receives the result of a single-bundle request: either the response or the failure.
 */
package com.meituan.android.mrn.update;

public interface GetSingleCallback {
    void onSuccess(GetSingleResponse response);

    void onError(Throwable t);
}
