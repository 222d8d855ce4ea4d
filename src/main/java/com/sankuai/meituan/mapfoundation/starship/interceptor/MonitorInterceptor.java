/*
 * Times each request across the rest of the chain and reports the elapsed milliseconds, with the
 * URL's host, path and query, to the foundation reporter. The reporter is fetched from
 * MapFoundation on the first report and then kept in the shared instance. While that lookup
 * returns null, it repeats on every request and nothing is sent.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.net.Uri;

import com.sankuai.meituan.mapfoundation.babel.IFoundationReport;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorInterceptor implements Interceptor {

    private static volatile MonitorInterceptor instance;

    private IFoundationReport reporter;


    private MonitorInterceptor() {
    }

    public static MonitorInterceptor getInstance() {
        if (instance == null) {
            synchronized (MonitorInterceptor.class) {
                if (instance == null) {
                    instance = new MonitorInterceptor();
                }
            }
        }
        return instance;
    }

    /**
     * The JSON is built even when no reporter exists. A JSON failure is rethrown as a
     * RuntimeException, which leaves intercept after the response has already arrived.
     */
    private void reportRequestTime(long start, long end, IRequest request) {
        if (reporter == null) {
            reporter = MapFoundation.getReporter();
        }

        Uri uri = Uri.parse(request.url());
        JSONObject params = new JSONObject();
        try {
            params.put("host", uri.getHost());
            params.put("path", uri.getPath());
            params.put("query", uri.getQuery());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String paramsJson = params.toString();

        if (reporter != null) {
            reporter.report("mt_lx_request_time", end - start, paramsJson);
        }
    }

    @Override
    public IResponse intercept(Chain chain) throws IOException {
        final long start = System.currentTimeMillis();
        IRequest request = chain.request();

        // Only the downstream chain is timed; if proceed throws, no time is reported.
        IResponse response = chain.proceed(request);

        // report request time
        final long end = System.currentTimeMillis();
        reportRequestTime(start, end, request);

        return response;
    }
}
