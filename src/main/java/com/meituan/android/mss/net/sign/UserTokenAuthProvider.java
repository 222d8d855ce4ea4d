/*
 * Sends a client id and a user token instead of a signature, for Venus requests only. signRequest
 * sends those requests to the upload URL that ServiceUtils returns and adds both values as
 * headers. Requests of any other type pass through unchanged.
 */
package com.meituan.android.mss.net.sign;

import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.utils.ServiceUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.statictunnel.common.RequestMessage;

import java.io.IOException;

public class UserTokenAuthProvider implements AuthProvider {

    public final String clientId;
    public final String token;

    public UserTokenAuthProvider(String clientId, String token) {
        this.clientId = clientId;
        this.token = token;
    }

    @Override
    public void signRequest(RequestMessage request, MssBaseRequest.RequestType requestType) {
        if (requestType == MssBaseRequest.RequestType.Venus) {
            // Replaces the message's whole URL, not just its host.
            request.url = ServiceUtils.getNewUploadUrl();
            request.putHeader("client-id", clientId);
            request.putHeader("token", token);
        }
    }

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        return null;
    }
}
