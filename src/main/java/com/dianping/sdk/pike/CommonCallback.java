// The push SDK's result callback.
package com.dianping.sdk.pike;

public interface CommonCallback {
    void onSuccess(String body);

    void onFailed(int errorCode, String errorMessage);
}
