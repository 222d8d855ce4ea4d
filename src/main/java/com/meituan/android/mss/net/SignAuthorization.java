/*
 * Signs each request as an interceptor. It builds a string-to-sign with SignatureGenerator and
 * hands it to a provider made from the access key and callback, and that provider returns the
 * whole Authorization value. The date in the signed string is the same one sent in the Date
 * header, and Host is taken from the request URL.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.MssAuthorizationCallback;
import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.ServiceUtils;
import com.meituan.android.mss.utils.SignUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class SignAuthorization implements Interceptor {

    private final SignUtils.Provider signProvider;

    public SignAuthorization(String accessKey, MssAuthorizationCallback callback) {
        this.signProvider = SignUtils.createAuthProvider(callback, accessKey);
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        String date = DateUtils.formatGmtDate(MssCoreConfig.useSntpTime);
        // The adapter is built from a copy made before Authorization, Date and Host are added, so
        // those headers never enter the signed header list.
        RequestAdapter requestAdapter = new RequestAdapter(requestBuilder.build());
        // A missing Content-MD5 header is signed as an empty line.
        String contentMd5 = request.header("Content-MD5") == null ? "" : request.header("Content-MD5");
        String stringToSign = SignatureGenerator.buildStringToSign(request.method(), contentMd5, contentTypeOf(request.body()), date, request.url(), requestAdapter.getHeaderList());
        MssLog.logMessage("SignAuthorization", "stringToSign = " + stringToSign);
        String authorization = signProvider.get(stringToSign);
        MssLog.logMessage("SignAuthorization", "authorization = " + authorization);
        requestBuilder.addHeader("Authorization", authorization);
        requestBuilder.addHeader("Date", date);
        //增加HOST
        String host = ServiceUtils.getHost2(request.url());
        requestBuilder.addHeader("Host", host);
        return chain.proceed(requestBuilder.build());
    }

    /**
     * Returns an empty string for a null body or for a body with no content type, so the
     * string-to-sign keeps its empty content-type line.
     */
    private String contentTypeOf(RequestBody body) {
        if (body == null) {
            return "";
        }
        return body.contentType() != null ? body.contentType() : "";
    }
}
