package com.sankuai.meituan.retrofit2;

/**
 * Hears whether each call's response body could be converted.
 */
public interface RetrofitMonitor {

    void onConvertError(Call call, Request request, Throwable error);

    void onConvertSuccess(Call call, Request request);
}
