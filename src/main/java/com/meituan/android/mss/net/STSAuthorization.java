/*
 * Signs each outgoing HTTP request with temporary STS credentials, acting as an interceptor. It
 * fetches the current credentials from the provider, builds the signature with
 * SignatureGenerator.buildAuthorization, and adds the token, Authorization, Date and Host headers
 * before passing the request on.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.MssSTSAuthorizationCallback;
import com.meituan.android.mss.MssSTSModel;
import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.ServiceUtils;
import com.meituan.android.mss.utils.SignUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;

public class STSAuthorization implements Interceptor {

    private final SignUtils.STSProvider stsProvider;

    public STSAuthorization(String accessKey, MssSTSAuthorizationCallback callback) {
        this.stsProvider = SignUtils.createSTSProvider(callback, accessKey);
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        // One date string feeds both the signature and the Date header, so the signed date and the
        // sent date are identical.
        String date = DateUtils.formatGmtDate(MssCoreConfig.useSntpTime);
        MssSTSModel stsModel = stsProvider.get();
        MssLog.logMessage("STSAuthorization", "stsModel:" + stsModel.toString());
        RequestAdapter requestAdapter = new RequestAdapter(request);
        List<Header> headers = requestAdapter.getHeaderList();
        // The token goes into the list used for signing, so it becomes part of the canonical
        // x-amz- headers. It is added to the real request separately below.
        headers.add(new Header("x-amz-security-token", stsModel.token));
        String auth = SignatureGenerator.buildAuthorization(requestAdapter, date, headers, stsModel.ak, stsModel.sk);
        requestBuilder.addHeader("x-amz-security-token", stsModel.token);
        requestBuilder.addHeader("Authorization", auth);
        requestBuilder.addHeader("Date", date);
        //增加HOST
        String host = ServiceUtils.getHost2(request.url());
        requestBuilder.addHeader("Host", host);
        return chain.proceed(requestBuilder.build());
    }
}
