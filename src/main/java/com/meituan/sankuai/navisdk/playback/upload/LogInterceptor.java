/*
 * Network interceptor that logs each request's method, URL, headers and body, passes the request
 * on, then reads the whole response body into memory to log its content type, length and text.
 * Since reading the body consumes its stream, it returns a copy of the response whose body is
 * rebuilt from the buffered bytes. Every response is buffered in full regardless of size, and the
 * flag only controls how much of the request body is logged.
 */
package com.meituan.sankuai.navisdk.playback.upload;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.HeaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.InterceptorProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RawResponseProxy;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;

import okio.Buffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LogInterceptor implements InterceptorProxy {
    private final String tag;
    /**
     * When true the request body text is logged; when false only its character count is.
     */
    private final boolean logFullBody;

    public LogInterceptor(String tag, boolean logFullBody) {
        this.tag = tag;
        this.logFullBody = logFullBody;
    }

    @Override
    public RawResponseProxy intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url();
        NaviLog.debugWithTag(tag, "⚠️intercept() method = " + request.method() + " url = " + url);
        // Each header is written as name=value followed by "&", so the logged line ends with a
        // trailing "&"; a null list skips header logging.
        List<HeaderProxy> headers = HeaderProxy.getHeaders(request);
        if (headers != null) {
            StringBuilder builder = new StringBuilder();
            for (HeaderProxy header : headers) {
                builder.append(header.getName()).append("=").append(header.getValue()).append("&");
            }
            NaviLog.debugWithTag(tag, "⚠️intercept() headers = " + builder);
        }

        if (request.body() != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The body is serialized into memory to log it, and the string uses the platform
            // default charset.
            request.body().writeTo(outputStream);
            String string = outputStream.toString();
            NaviLog.debugWithTag(tag, "⚠️intercept() 发送body:" + (logFullBody ? string : string.length()));
        }
        // Everything after this line works on the response returned by the rest of the chain.
        RawResponseProxy response = chain.proceed(request);
        String contentType = response.body().contentType();
        InputStream source = response.body().source();
        // The source is read to its end into a byte array, so the whole payload is held in memory
        // at once.
        byte[] respondBytes = new Buffer().readFrom(source).readByteArray();
        source.close();
        // The bytes are decoded with the platform default charset, for logging only; the returned
        // body uses the raw bytes.
        String respond = new String(respondBytes);
        // This is the length reported by the response body, which may differ from the number of
        // bytes actually read.
        long contentLength = response.body().contentLength();
        // Only the log call is guarded; failures while reading the body above propagate as
        // IOException.
        try {
            NaviLog.debugWithTag(tag, ("⚠️intercept() 返回数据: contentType = " + contentType
                    + " contentLength = " + contentLength + " respond = " + respond));
        } catch (Exception e) {
            NaviLog.errorWithTag(tag, "⚠️intercept() called with: chain = [" + chain + "] " + e);
        }
        // A fresh body is rebuilt from the buffered bytes. Downstream readers would otherwise get
        // an already consumed stream.
        ResponseBody body = response.buildResponse(new ByteArrayInputStream(respondBytes));
        // The builder copies the original response and swaps in the rebuilt body.
        return new RawResponseProxy.Builder(response).body(body).build();
    }
}
