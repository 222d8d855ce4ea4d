/*
 * Signs requests with temporary credentials (ak, sk and a security token) that a SignUtils
 * provider gets through the caller's callback. Each call builds headers once and applies them, by
 * putHeader on a RequestMessage or by addHeader on a rebuilt retrofit request. Only non-Venus
 * types get headers, and every build reads the credentials from the provider again.
 */
package com.meituan.android.mss.net.sign;

import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.MssSTSAuthorizationCallback;
import com.meituan.android.mss.MssSTSModel;
import com.meituan.android.mss.net.Header;
import com.meituan.android.mss.net.MssBaseRequest;
import com.meituan.android.mss.net.RequestAdapter;
import com.meituan.android.mss.net.SignatureGenerator;
import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.ServiceUtils;
import com.meituan.android.mss.utils.SignUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.statictunnel.common.RequestMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class STSAuthProvider implements AuthProvider {
    public MssBaseRequest.RequestType requestType;

    public STSAuthProvider(String appKey, MssSTSAuthorizationCallback callback) {
        this(appKey, callback, MssBaseRequest.RequestType.S3Plus);
    }

    public STSAuthProvider(String appKey, MssSTSAuthorizationCallback callback, MssBaseRequest.RequestType type) {
        // The provider is created once from the callback and appKey, and is asked for credentials
        // on each signing.
        stsProvider = SignUtils.createSTSProvider(callback, appKey);
        this.requestType = type;
    }

    @Override
    public void signRequest(RequestMessage request, MssBaseRequest.RequestType requestType) {
        RequestAdapter requestAdapter = new RequestAdapter(request);
        List<Header> headers = buildAuthHeaders(requestAdapter, this.requestType);
        for (Header header : headers) {
            request.putHeader(header.getName(), header.getValue());
        }

        MssLog.logMessage("STSAuthProvider", "signRequest header, request type:" + this.requestType);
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
        MssLog.logMessage("STSAuthProvider", "intercept header, request type:" + this.requestType);

        return chain.proceed(requestBuilder.build());
    }

    /**
     * For Venus the list comes back empty, so the request goes out with no auth headers and only a
     * log line marks it.
     */
    private List<Header> buildAuthHeaders(RequestAdapter request, MssBaseRequest.RequestType requestType) {
        List<Header> headers = new ArrayList<>();
        if (requestType == MssBaseRequest.RequestType.Venus) {
            MssLog.logMessage("STSAuthProvider", "venus not support sts auth");
        } else {
            String date = DateUtils.formatGmtDate(MssCoreConfig.useSntpTime);
            List<Header> headerList = request.getHeaderList();

            // Asked anew for every request. The returned model is used right away with no null
            // check.
            MssSTSModel stsModel = stsProvider.get();
            MssLog.logMessage("STSAuthProvider", "stsModel:" + stsModel.toString());

            // The token is added to the header list before the signature is computed, so that the
            // signature covers it. It is also sent as a header of its own.
            headerList.add(new Header("x-amz-security-token", stsModel.token));
            // Signs with the temporary ak and sk from the model, not with any long-lived key.
            String authorization = SignatureGenerator.buildAuthorization(request, date, headerList, stsModel.ak, stsModel.sk);

            headers.add(new Header("Date", date));
            headers.add(new Header("Authorization", authorization));
            headers.add(new Header("x-amz-security-token", stsModel.token));

            String host = ServiceUtils.getHost2(request.getUrl());
            headers.add(new Header("Host", host));
        }

        return headers;
    }

    private SignUtils.STSProvider stsProvider;
}
