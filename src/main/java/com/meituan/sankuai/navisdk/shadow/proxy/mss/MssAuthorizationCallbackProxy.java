package com.meituan.sankuai.navisdk.shadow.proxy.mss;

import androidx.annotation.Keep;

/**
 * Signs MSS requests for {@link MssProxy}: given the string to sign, returns the authorization.
 *
 * @see com.meituan.android.mss.MssAuthorizationCallback
 */
@Keep
public interface MssAuthorizationCallbackProxy {

    String request(String paramString);
}
