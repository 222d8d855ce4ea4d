/*
 * Lets one signing object serve both as a retrofit interceptor and as a direct signer for tunnel
 * RequestMessage objects.
 */
package com.meituan.android.mss.net.sign;

import com.meituan.android.mss.net.MssBaseRequest;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.statictunnel.common.RequestMessage;

public interface AuthProvider extends Interceptor {

    void signRequest(RequestMessage request, MssBaseRequest.RequestType requestType);
}
