/*
 * Runs MapCatInterceptor against a fake chain that returns a given response and a fake
 * MonitorService that records each pvCat call. The intercept helper builds a fresh interceptor for
 * every response and swaps in the recorder before intercepting. It then blocks on the returned
 * Observable for its single response. Tests check that the response passes through and what
 * reached pvCat, if anything.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.app.Application;

import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The map's CAT interceptor reports each network response once, with 204 mapped to its own code
 * and pre-load (render=0) URLs under the fixed host; cached responses are not reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapCatInterceptorTest {

    /**
     * Each entry holds the command, pvCat's sixth argument and the category, in that order.
     */
    private final List<Object[]> reports = new ArrayList<>();

    private Response intercept(final Response response) {
        MapCatInterceptor interceptor = new MapCatInterceptor(RuntimeEnvironment.getApplication(), 1, "u", "k");
        interceptor.monitorService = new MonitorService() {
            @Override
            public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes,
                            int responseBytes, int responseTime, String ip, String extend, int samplingRate) {
            }

            @Override
            public void pvCat(long time, String command, int network, int tunnel, int code, int requestBytes,
                              int responseBytes, int responseTime, int retryCount, String ip, String extend,
                              int samplingRate, String category, String source, String traceId,
                              HashMap<String, String> tags, HashMap<String, String> metrics, String message,
                              String detail) {
                reports.add(new Object[]{command, requestBytes, category});
            }
        };
        // The request URL carries render=0; the expected category keeps its path and query and
        // swaps in the fixed host.
        final Request request = new Request.Builder().url("https://tiles.example/v1/tile?render=0").build();
        return interceptor.intercept(new RxInterceptor.RxChain() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public Observable<Response> proceed(Request r) {
                // proceed ignores the request it gets and emits the given response once.
                return Observable.just(response);
            }
        }).toBlocking().single();
    }

    @Test
    public void reportsNoContentUnderItsCodeAndPreloadUnderTheFixedHost() {
        Response response = new Response.Builder().statusCode(204).build();

        // The identical instance comes back, so the interceptor passes the response through rather
        // than rebuilding it.
        assertTrue(intercept(response) == response);
        assertEquals(1, reports.size());
        // The command is the host and path, without scheme or query.
        assertEquals("tiles.example/v1/tile", reports.get(0)[0]);
        // the interceptor passes its status code in the sixth place
        assertEquals(7980204, reports.get(0)[1]);
        assertEquals("https://maprender-pre-load-data.com/v1/tile?render=0", reports.get(0)[2]);
    }

    @Test
    public void cachedResponsesAreNotReported() {
        // isCache(true) marks the response as served from cache.
        intercept(new Response.Builder().statusCode(200).isCache(true).build());

        // Not a single pvCat call is made for a cached response.
        assertTrue(reports.isEmpty());
    }
}
