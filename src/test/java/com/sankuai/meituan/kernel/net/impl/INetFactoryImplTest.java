package com.sankuai.meituan.kernel.net.impl;

import android.app.Application;

import androidx.annotation.NonNull;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The network kernel's factory as the app's services reach it (Retrofit's builder, through the
 * app's call factory singleton), against a server on this machine that echoes a request header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class INetFactoryImplTest {

    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String biz = exchange.getRequestHeaders().getFirst("X-Biz");
            byte[] body = ("biz=" + biz).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    private String call(Retrofit retrofit) throws IOException {
        ResponseBody body = retrofit.newCall(new Request.Builder().url(url()).build()).execute().body();
        return body.string();
    }

    /** An injector that adds a header to every request of its client. */
    private static class BizInjector extends INetInjector {
        @Override
        public void injectOkHttp3Builder(@NonNull OkHttpClient.Builder builder) {
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Biz", "navi").build()));
        }
    }

    @Test
    public void serviceBuiltWithAnInjectorCallsThroughTheKernelsClient() throws IOException {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url()).callFactoryWithInjector(new BizInjector()).build();
        assertEquals("biz=navi", call(retrofit));
    }

    @Test
    public void injectorThatFailsMidwayStillGetsAClientWithWhatItSet() throws IOException {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url()).callFactoryWithInjector(new BizInjector() {
            @Override
            public void injectOkHttp3Builder(@NonNull OkHttpClient.Builder builder) {
                super.injectOkHttp3Builder(builder);
                throw new IllegalStateException("injector failed");
            }
        }).build();
        assertEquals("biz=navi", call(retrofit));
    }

    @Test
    public void stackNamesPickTheirFactoryAndAnUnknownNameIsRefused() throws IOException {
        INetFactory factory = RetrofitCallFactorySingleton.getNetFactory();
        assertSame(factory.getRawCallFactory(INetFactory.DEFAULT_OKHTTP), RetrofitCallFactorySingleton.getCallFactory(RetrofitCallFactorySingleton.DEFAULT));
        assertSame(factory.getRawCallFactory(INetFactory.DEFAULT_OKHTTP), RetrofitCallFactorySingleton.getCallFactory(null));
        assertEquals("biz=null", call(new Retrofit.Builder().baseUrl(url()).callFactory(INetFactory.OKNV).build()));
        // The long-connection stack goes through the app's tunnel, which no setting opens here.
        try {
            call(new Retrofit.Builder().baseUrl(url()).callFactory(INetFactory.DEFAULT_NVNETWORK).build());
            fail("no long-connection tunnel is set");
        } catch (IOException expected) {
            assertEquals("no long-connection network service", expected.getMessage());
        }
        try {
            factory.getRawCallFactory("cronet");
            fail("an unknown stack name has no factory");
        } catch (IllegalArgumentException expected) {
            assertEquals("key: cronet not supported", expected.getMessage());
        }
    }
}
