package com.sankuai.saas.extension.mrn.bridge;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dianping.nvnetwork.NVGlobal;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.meituan.passport.service.PassportServicesTest;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login page's epassport module in the started app, as the page's JS calls it. The account
 * server is one on this machine behind the long-connection tunnel: it answers each path from
 * {@link #answers} and records the forms; what reaches each of the page's promises is recorded as
 * "resolve VALUE" or "reject CODE MESSAGE".
 */
final class LoginPage implements Closeable {

    static final String SIGNED_IN = "{\"status\":0,\"data\":{\"accessToken\":{\"accessToken\":\"tk-1\","
            + "\"refreshToken\":\"rt-1\",\"expireIn\":2592000,\"refreshIn\":2505600},\"bizAcct\":{\"id\":7,\"login\":\"manager9\"}}}";
    static final String OK = "{\"status\":0,\"data\":{}}";

    final Map<String, String> answers = new HashMap<>();
    final List<String> results = new ArrayList<>();
    final EPassportMRNModule epassport;
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> forms = new ArrayList<>();
    private final HttpServer server;

    LoginPage() throws IOException {
        InitManager.getInstance().init((CommonApplication) RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        server = PassportServicesTest.startServer(answers, paths, forms);
        NVGlobal.debugTunnelAddress("127.0.0.1", server.getAddress().getPort());
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(page);
        context.onHostResume(page);
        epassport = new EPassportMRNModule(context);
    }

    /** Waits until {@code count} results reached the promises. */
    void waitForResults(int count) throws InterruptedException {
        PassportServicesTest.waitFor(() -> results.size() >= count);
        assertTrue("no answer reached the page: " + paths, results.size() >= count);
    }

    /** The form of the last request to {@code path}. */
    Map<String, String> form(String path) {
        synchronized (forms) {
            assertTrue("no request to " + path + ": " + paths, paths.contains(path));
            return forms.get(paths.lastIndexOf(path));
        }
    }

    /** A JS object of strings, as the page passes extraData. */
    static WritableMap extras(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    Promise promise() {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                results.add("resolve " + value);
            }

            @Override
            public void reject(String code, String message) {
                results.add("reject " + code + " " + message);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                reject(code, throwable.getMessage());
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
                reject(code, message);
            }

            @Override
            public void reject(Throwable throwable) {
                reject("", throwable.getMessage());
            }
        };
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
