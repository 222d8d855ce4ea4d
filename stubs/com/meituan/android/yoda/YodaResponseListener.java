// Stand-in for the verification (captcha) SDK's result listener.
package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String response);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
