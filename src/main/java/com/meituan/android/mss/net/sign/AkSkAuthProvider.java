/*
 * Signs outgoing storage requests with a fixed access key and secret key, and can work either as a
 * retrofit interceptor or on a tunnel RequestMessage. Both paths wrap the request in a
 * RequestAdapter, ask buildAuthHeaders for a list of headers, and copy that list onto the request.
 * The request type chosen at construction decides which signing scheme is used.
 */
package com.meituan.android.mss.net.sign;

import android.net.Uri;

import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.net.Header;
import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.net.RequestAdapter;
import com.meituan.android.mss.net.SignatureGenerator;
import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.ServiceUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.statictunnel.common.RequestMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AkSkAuthProvider implements AuthProvider {

    public final String accessKey;
    public final String secretKey;
    /**
     * Read by both signRequest and intercept to choose the scheme. It defaults to S3Plus.
     */
    public MssBaseRequest.RequestType requestType;

    public AkSkAuthProvider(String accessKey, String secretKey) {
        this(accessKey, secretKey, MssBaseRequest.RequestType.S3Plus);
    }

    public AkSkAuthProvider(String accessKey, String secretKey, MssBaseRequest.RequestType type) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.requestType = type;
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
     * Venus requests get a Time and an Authorization header, where the signature covers the
     * encoded URL path and an expiry timestamp. All other types get Date, Host and Authorization,
     * with the signature built from the request, its current headers and the GMT date.
     */
    private List<Header> buildAuthHeaders(RequestAdapter request, MssBaseRequest.RequestType requestType) {
        List<Header> headers = new ArrayList<Header>();
        String authorization;
        if (requestType == MssBaseRequest.RequestType.Venus) {
            String requestPath = Uri.parse(request.getUrl()).getEncodedPath();
            // The timestamp is an expiry time in milliseconds. With authExpireTime of 300 it is
            // now plus 300,000 ms, and useSntpTime picks the clock source.
            long timestamp = DateUtils.currentMillis(MssCoreConfig.useSntpTime) + MssCoreConfig.authExpireTime * 1000;

            authorization = SignatureGenerator.buildVenusAuthorization(String.valueOf(timestamp), requestPath, secretKey, accessKey);
            headers.add(new Header("Time", String.valueOf(timestamp)));
        } else {
            String date = DateUtils.formatGmtDate(MssCoreConfig.useSntpTime);
            authorization = SignatureGenerator.buildAuthorization(request, date, request.getHeaderList(), accessKey, secretKey);
            headers.add(new Header("Date", date));
            // Host is derived from the request URL.
            String host = ServiceUtils.getHost2(request.getUrl());
            headers.add(new Header("Host", host));
        }
        MssLog.logDebug("mss_android", "AkSkCredentialProvider authorization = " + authorization);
        headers.add(new Header("Authorization", authorization));
        return headers;
    }
}
