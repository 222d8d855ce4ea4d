package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The caller's listener of a verification: the response code when it is passed, cancel, or an error.
 */
public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String response);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
