package com.meituan.sankuai.navisdk.shadow.proxy.mss;

import androidx.annotation.Keep;

/**
 * Signs an upload request for the storage client: gets the string to sign, returns the signature.
 *
 * @see com.meituan.android.mss.MssAuthorizationCallback
 */
@Keep
public interface MssAuthorizationCallbackProxy {
    String request(String url);
}
