package com.meituan.sankuai.navisdk.shadow.proxy.mss;

import androidx.annotation.Keep;

/**
 * Result callback of {@link MssProxy}. T is the success value and U the failure value.
 *
 * @see com.meituan.android.mss.MssCompletedCallback
 */
@Keep
public interface MssCompletedCallbackProxy<T, U> {

    void onSuccess(T result);

    void onFailure(U error);
}
