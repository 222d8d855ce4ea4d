/*
 * Signs requests without holding a secret: it builds the string to sign locally and hands it to a
 * SignUtils provider built from the caller's callback, which returns the Authorization value.
 * signRequest and intercept share buildAuthHeaders and differ only in how the headers reach the
 * request. The request type fixed at construction chooses between the Venus scheme and the
 * date-based one.
 */
package com.meituan.android.mss.net.sign;

import android.net.Uri;

import com.meituan.android.mss.MssAuthorizationCallback;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.net.Header;
import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.net.RequestAdapter;
import com.meituan.android.mss.net.SignatureGenerator;
import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.SignUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.statictunnel.common.RequestMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignAuthProvider implements AuthProvider {

    private SignUtils.Provider provider;
    public MssBaseRequest.RequestType requestType;
    private String appKey;

    public SignAuthProvider(String appKey, MssAuthorizationCallback callback) {
        this(appKey, callback, MssBaseRequest.RequestType.S3Plus);
    }

    public SignAuthProvider(String appKey, MssAuthorizationCallback callback, MssBaseRequest.RequestType requestType) {
        // The callback and appKey go only into the provider.
        this.provider = SignUtils.createAuthProvider(callback, appKey);
        this.requestType = requestType;
    }

    @Override
    public void signRequest(RequestMessage request, MssBaseRequest.RequestType requestType) {
        RequestAdapter requestAdapter = new RequestAdapter(request);
        List<Header> headers = buildAuthHeaders(requestAdapter, this.requestType);
        for (Header header : headers) {
            request.putHeader(header.getName(), header.getValue());
        }
    }

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        RequestAdapter requestAdapter = new RequestAdapter(request);
        List<Header> headers = buildAuthHeaders(requestAdapter, requestType);
        for (Header header : headers) {
            requestBuilder.addHeader(header.getName(), header.getValue());
        }

        return chain.proceed(requestBuilder.build());
    }

    /**
     * Builds only the string to sign and the time header. The provider turns that string into the
     * Authorization value, and that header is added last, whichever branch ran.
     */
    private List<Header> buildAuthHeaders(RequestAdapter request, MssBaseRequest.RequestType requestType) {
        List<Header> headers = new ArrayList<Header>();
        String stringToSign;
        if (requestType == MssBaseRequest.RequestType.Venus) {
            String requestPath = Uri.parse(request.getUrl()).getEncodedPath();
            // The expiry is current millis plus authExpireTime times 1000. With 60 it is now plus
            // 60,000 ms, and the same value both feeds the signature and is sent as Time.
            long timestamp = DateUtils.currentMillis(MssCoreConfig.useSntpTime) + MssCoreConfig.authExpireTime * 1000;

            stringToSign = SignatureGenerator.buildVenusStringToSign(String.valueOf(timestamp), requestPath);
            headers.add(new Header("Time", String.valueOf(timestamp)));
        } else {
            String date = DateUtils.formatGmtDate(MssCoreConfig.useSntpTime);
            // A missing Content-MD5 header counts as an empty string, so the signed text keeps the
            // same number of fields.
            stringToSign = SignatureGenerator.buildStringToSign(request.getMethod(),
                         request.getHeader("Content-MD5") == null ? "" : request.getHeader("Content-MD5"),
                        request.getContentType(), date, request.getUrl(), request.getHeaderList());
            headers.add(new Header("Date", date));
        }
        MssLog.logMessage("SignAuthProvider", "stringToSign = " + stringToSign);
        // A blocking call to the provider on the thread that is sending the request.
        String authorization = provider.get(stringToSign);
        MssLog.logMessage("SignAuthProvider", "authorization = " + authorization);

        headers.add(new Header("Authorization", authorization));
        return headers;
    }
}
