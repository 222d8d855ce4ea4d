package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

/**
 * @param <T> Successful response body type.
 * @see Callback
 */
@Keep
public interface CallbackProxy<T> {
    /**
     * RetrofitProxy.enqueue passes the library's call and response objects through unchanged.
     */
    void onResponse(Call<T> call, Response<T> response);

    /**
     * Called when a network or unexpected exception occurred during the HTTP request.
     */
    void onFailure(Call<T> call, Throwable t);
}
