package com.sankuai.meituan.kernel.net.okhttp3;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The monitor code of each response, as the long-connection stack's monitor gives it: the
 * business code that a 2xx JSON body carries, the empty-body code for a 2xx with no body, or 8900
 * for a crawler-filtered request that the server forbade. It goes back in the response's
 * nt_business_code header. The request's Crawler-Filter header is taken off before it is sent.
 */
public class OkDpMonitorInterceptor implements Interceptor {
    static final String HEADER_BUSINESS_CODE = "nt_business_code";
    private static final int CODE_CRAWLER_FORBIDDEN = 8900;
    private static final long MAX_PARSED_BODY = 1024 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean crawlerFilter = "true".equalsIgnoreCase(request.header(INetFactory.CRAWLER_FILTER));
        boolean parse = !"false".equalsIgnoreCase(request.header("parse"));
        String contentType = request.header("Content-Type");
        boolean json = contentType == null || !(contentType.equalsIgnoreCase("application/x-thrift")
                || contentType.toUpperCase().contains("HTML"));
        if (request.header(INetFactory.CRAWLER_FILTER) != null) {
            request = request.newBuilder().removeHeader(INetFactory.CRAWLER_FILTER).build();
        }
        Response response = chain.proceed(request);
        Integer code = null;
        if (response.code() / 100 == 2) {
            ResponseBody body = response.body();
            if (body == null || body.contentLength() == 0) {
                code = DpMonitorUtil.getEmptyBodyCode();
            } else if (json && parse) {
                // Only a body that is to be parsed is read ahead; the caller still reads it whole.
                ResponseBody peeked = response.peekBody(MAX_PARSED_BODY);
                byte[] bytes = peeked.bytes();
                MediaType mediaType = peeked.contentType();
                Charset charset = mediaType == null ? Charset.forName("UTF-8") : mediaType.charset(Charset.forName("UTF-8"));
                code = bytes.length == 0 ? DpMonitorUtil.getEmptyBodyCode()
                        : DpMonitorUtil.parseBusinessCode(bytes, charset, response.header("Content-Encoding"));
            }
        } else if (crawlerFilter && response.code() == 403 && ".".equalsIgnoreCase(response.header("X-Forbid-Reason"))) {
            code = CODE_CRAWLER_FORBIDDEN;
        }
        if (code == null || !TextUtils.isEmpty(response.header(HEADER_BUSINESS_CODE))) {
            return response;
        }
        return response.newBuilder().header(HEADER_BUSINESS_CODE, String.valueOf(code)).build();
    }
}
