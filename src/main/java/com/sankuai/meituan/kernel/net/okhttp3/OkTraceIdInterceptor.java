package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives each request a trace id (the M-TraceId header that the monitors report), while the
 * gateway's trace id switch is on, for the hosts of its list (all hosts without a list). A
 * request that carries one keeps it.
 */
public class OkTraceIdInterceptor implements Interceptor {
    static final String HEADER_TRACE_ID = "M-TraceId";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        TunnelConfig.TunnelCommonConfig config = TunnelConfig.getCommonConfig();
        boolean on = config == null || config.traceIdSwitch;
        List<String> hosts = config == null ? null : config.traceIdHostList;
        if (on && request.header(HEADER_TRACE_ID) == null
                && (hosts == null || hosts.isEmpty() || hosts.contains(request.url().host()))) {
            long id = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
            request = request.newBuilder().header(HEADER_TRACE_ID, String.valueOf(id)).build();
        }
        return chain.proceed(request);
    }
}
