// The IM SDK's base result callback: a result or an error code with its reason.
package com.sankuai.xm.base.callback;

public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(int code, String reason);
}
