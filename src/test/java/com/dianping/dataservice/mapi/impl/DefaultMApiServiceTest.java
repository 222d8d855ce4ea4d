/*
 * Checks two paths through the network stack. First, DefaultMApiService sends mapi GET requests to
 * an HTTP server on this machine, which is set up as in NormalMapiServiceTest and fed bodies from
 * its mapiBody; the answers are read through that class's Result handler. Second, an
 * NVDefaultNetworkService whose interceptor never answers is wrapped in
 * MapiNVNetworkServiceWrapper. A progress event posted on RxBus must then reach the
 * FullRequestHandler given to execWithScheduler, reported as received out of total.
 */
package com.dianping.dataservice.mapi.impl;

import android.app.Application;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.impl.NormalMapiServiceTest.Result;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.RxBus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mapi service on the long-connection network service, through the interceptor chain that
 * MapiInterceptorManager configures, against a mapi server on this machine: a 2xx answer decoded,
 * a 4xx answer with the server's message as a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultMApiServiceTest {

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads status and answer while the test thread
     * changes them between requests.
     */
    private volatile int status = 200;
    private volatile byte[] answer;
    private String base;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read once per exchange, so the header length and the written bytes agree.
            byte[] body = answer;
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Every request is a GET with CacheType.DISABLED, so each run reaches the server. The main
     * looper is idled every 10 ms, for at most 10 s, until the handler records a response.
     */
    private Result run(DefaultMApiService service, String path) throws InterruptedException {
        Result result = new Result();
        service.exec(new BasicMApiRequest(base + path, "GET", null, CacheType.DISABLED, false, null), result);
        long end = System.currentTimeMillis() + 10000;
        while (result.response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(result.response);
        return result;
    }

    @Test
    public void answersComeBackDecodedThroughTheChain() throws Exception {
        DefaultMApiService service = new DefaultMApiService(RuntimeEnvironment.getApplication());
        DPObject city = new DPObject("City").edit().putInt("Id", 1).putString("Name", "home").build();
        answer = NormalMapiServiceTest.mapiBody(city.encode());
        Result ok = run(service, "/city.bin");
        // The assertion message shows the status and error if the call fails.
        assertTrue(ok.response.statusCode() + " " + ok.response.error(), ok.success);
        assertEquals(200, ok.response.statusCode());
        assertArrayEquals(city.encode(), ((DPObject) ok.response.result()).encode());

        status = 400;
        // A 4xx body in the mapi encoding holding a SimpleMsg; its Content comes back through the
        // response's message().
        answer = NormalMapiServiceTest.mapiBody(new DPObject("SimpleMsg").edit().putString("Title", "sorry")
                .putString("Content", "city closed").build().encode());
        Result refused = run(service, "/city.bin");
        assertFalse(refused.success);
        assertEquals(400, refused.response.statusCode());
        assertEquals("city closed", refused.response.message().content());
    }

    @Test
    public void progressReachesTheSchedulersHandlerAsDoneOutOfTotal() throws Exception {
        MapiNVNetworkServiceWrapper wrapper = new MapiNVNetworkServiceWrapper(new NVDefaultNetworkService.Builder(
                RuntimeEnvironment.getApplication()).addRxInterceptor(chain -> Observable.never()).build());
        Request request = new Request.Builder().url(base + "/upload").method("POST").build();
        BlockingQueue<String> progress = new LinkedBlockingQueue<>();
        wrapper.execWithScheduler(request, new FullRequestHandler() {
            @Override public void onPartialResult(Request r, int received, int total) { progress.add(received + "/" + total); }
            @Override public void onComplete(Request r) { }
            @Override public void onSuccess(Request r, Response response) { }
            @Override public void onFailure(Request r, Response response) { }
        }, Schedulers.io());
        // The wrapper's bus subscription starts on an I/O thread, so the event is sent until it arrives.
        String got = null;
        for (int i = 0; i < 100 && got == null; i++) {
            // The event names the request by its reqId and reports 4096 received out of 10000
            // total; it is posted again every 100 ms until the handler has it, for at most about
            // 10 s.
            RxBus.getInstance().post(new RxDefaultHttpService.Progress(request.reqId(), 4096, 10000));
            got = progress.poll(100, TimeUnit.MILLISECONDS);
        }
        // Ends the request, which would otherwise never finish.
        wrapper.abort(request);
        // The handler records received and total joined as "received/total", so 4096 and 10000
        // give "4096/10000".
        assertEquals("4096/10000", got);
    }
}
