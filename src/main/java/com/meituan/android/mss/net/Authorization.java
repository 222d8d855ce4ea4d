/*
 * Interceptor that signs each outgoing request. It wraps the request in a RequestAdapter, asks
 * SignatureGenerator for an Authorization value over the current headers and a GMT date, then adds
 * Authorization, Date and Host headers to a copy and proceeds with it.
 */
package com.meituan.android.mss.net;

import com.meituan.android.mss.MssCoreConfig;
import com.meituan.android.mss.utils.DateUtils;
import com.meituan.android.mss.utils.MssLog;
import com.meituan.android.mss.utils.ServiceUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * 为请求添加签名、Date 和 Host 请求头的拦截器
 */
public class Authorization implements Interceptor {

    private final String accessKey;

    private final String secretKey;

    public Authorization(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The same date string is signed and sent as the Date header, so the two always match.
        String date = DateUtils.formatGmtDate( MssCoreConfig.useSntpTime);
        Request.Builder builder = request.newBuilder();
        RequestAdapter adapter = new RequestAdapter(request);
        // Signs the headers the request had before this interceptor ran, so the Date and Host
        // headers added below are not in the header list.
        String authStr = SignatureGenerator.buildAuthorization(
                adapter,
                date,
                adapter.getHeaderList(),
                accessKey,
                secretKey
        );
        MssLog.logDebug("mss_android", "authorization header added");
        builder.addHeader("Authorization", authStr);
        builder.addHeader("Date", date);
        builder.addHeader("Host", ServiceUtils.getHost2(request.url()));
        MssLog.logDebug("mss_android", "url = " + request.url());
        RawResponse response = chain.proceed(builder.build());
        return response;
    }
}
