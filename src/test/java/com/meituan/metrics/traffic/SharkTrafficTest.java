package com.meituan.metrics.traffic;

import android.app.Application;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.sankuai.reco.android.network.NVNetworkServiceSingleton;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.inittask.NetworkInitTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Metrics.init starts the traffic monitor where the config leaves traffic stats on (the app's own
 * config turns them off), and the network bundle's task builds the long-connection service with
 * the traffic interceptor: a request's bytes reach the traffic listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkTrafficTest {

    @Test
    public void aRequestsBytesReachTheTrafficListener() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = ("got " + exchange.getRequestBody().readAllBytes().length).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SaContext.init(new SaConfig().setContext(app));
            Metrics.getInstance().init(app, new MetricsConfig() {
                @Override
                public boolean isTrafficStatDisabled() {
                    return false;
                }

                @Override
                public String getToken() {
                    return "";
                }

                @Override
                public String getUuid() {
                    return "";
                }
            });
            new NetworkInitTask("NETWORK_INIT_TASK").execute(app);
            List<TrafficRecord> records = new CopyOnWriteArrayList<>();
            TrafficListenerProxy.getInstance().addListener((MetricsNetworkInterceptor) records::add);

            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            Request request = new Request.Builder().url(url).method("POST")
                    .input(new ByteArrayInputStream("hello, traffic".getBytes(StandardCharsets.UTF_8))).build();
            Response response = ((NVDefaultNetworkService) NVNetworkServiceSingleton.getInstance()).execSync(request);

            assertEquals("got 14", new String(response.result(), StandardCharsets.UTF_8));
            assertEquals(1, records.size());
            assertEquals(url, records.get(0).getUrl());
            assertEquals(14, records.get(0).txBytes);
            assertEquals(6, records.get(0).rxBytes);
        } finally {
            server.stop(0);
        }
    }
}
