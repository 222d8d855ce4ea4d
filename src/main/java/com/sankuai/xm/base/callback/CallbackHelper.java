// The IM SDK's callback helpers: report to a callback that may be absent.
package com.sankuai.xm.base.callback;

public class CallbackHelper {

    public static <T> void onSuccess(Callback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public static void onFailure(Callback<?> callback, int code, String reason) {
        if (callback != null) {
            callback.onFailure(code, reason);
        }
    }
}
