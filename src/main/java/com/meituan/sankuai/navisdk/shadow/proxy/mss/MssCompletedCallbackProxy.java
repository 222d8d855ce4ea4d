package com.meituan.sankuai.navisdk.shadow.proxy.mss;

import androidx.annotation.Keep;

/**
 * Result of a storage call: T on success, U on failure.
 *
 * @see com.meituan.android.mss.MssCompletedCallback
 */
@Keep
public interface MssCompletedCallbackProxy<T, U> {

    void onSuccess(T t);

    void onFailure(U u);
}
