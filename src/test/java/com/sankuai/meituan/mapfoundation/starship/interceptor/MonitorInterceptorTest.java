/*
 * Checks that the monitor interceptor turns one intercepted request into exactly one report. The
 * test installs a recording reporter on MapFoundation and passes in a proxy request whose only
 * answer is its URL. It then runs the interceptor over a chain whose proceed returns null, and
 * reads the report back. The report's tag should be mt_lx_request_time, and its JSON message
 * should carry the URL's host and path, with the query string dropped.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.app.Application;

import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The starship monitor interceptor reports each request's time under its host and path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorInterceptorTest {

    @After
    public void reset() {
        // The reporter is static shared state, so clearing it keeps this test's recording lambda
        // out of later tests.
        MapFoundation.setReporter(null);
    }

    @Test
    public void reportsTheRequestTimeByHostAndPath() throws Exception {
        final List<String> reports = new ArrayList<>();
        // Tag and message are joined with one space, so the split below only works while the
        // message JSON holds no space.
        MapFoundation.setReporter((tag, code, message) -> reports.add(tag + " " + message));
        // The proxy answers url() and returns null for every other method, so the interceptor can
        // rely on nothing but the URL.
        final IRequest request = (IRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRequest.class}, (p, m, a) -> "url".equals(m.getName()) ? "https://map.example/v2/route?q=1" : null);

        MonitorInterceptor.getInstance().intercept(new Interceptor.Chain() {
            @Override
            public IRequest request() {
                return request;
            }

            @Override
            public IResponse proceed(IRequest wrappedRequest) throws IOException {
                // No response is needed, since only the report is checked.
                return null;
            }
        });

        assertEquals(1, reports.size());
        assertEquals("mt_lx_request_time", reports.get(0).split(" ")[0]);
        JSONObject params = new JSONObject(reports.get(0).split(" ")[1]);
        assertEquals("map.example", params.getString("host"));
        assertEquals("/v2/route", params.getString("path"));
    }
}
