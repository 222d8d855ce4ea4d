/*
 * Tests the risk interceptor and the common-query helper. The first test runs a one-shot HTTP
 * server on a loopback socket in a background thread; it reads the request once and answers 418
 * with a sec-yoda-check header and a JSON body carrying a request code. After the app context and
 * network init task are set up, a GET goes through the singleton NV service synchronously. The
 * test then checks that the 418 came back unchanged and that an activity was started with a "yoda"
 * link carrying the body's request code. The second test checks that the common-query helper keeps
 * escaped ampersands in the caller's value.
 */
package com.meituan.android.risk.mtretrofit;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.sankuai.reco.android.network.NVNetworkServiceSingleton;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.inittask.NetworkInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The risk SDK's interceptor, which the network bundle's init task puts on the app's NV network
 * service: a request the server answers with a native verification challenge (418, sec-yoda-check)
 * opens the verification for the challenge's request code and still hands the answer back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiskInterceptorTest {

    @Test
    public void aYodaChallengeOpensTheVerificationForItsRequestCode() throws Exception {
        // customData.requestCode is the value the started link is expected to carry.
        String body = "{\"yodaCode\":406,\"yodaReady\":\"native\",\"customData\":{\"requestCode\":\"rc-risk\"}}";
        // Port 0 lets the system pick a free port, and a backlog of 1 suffices for a single
        // connection; try-with-resources closes the socket even when an assert fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // One read of up to 4096 bytes is taken as the whole request; its content is
                    // not checked, only that the client has sent before the reply goes out.
                    socket.getInputStream().read(new byte[4096]);
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length is counted in UTF-8 bytes, and Connection: close is sent, so
                    // the client knows where the body ends.
                    out.write(("HTTP/1.1 418 I'm a teapot\r\nsec-yoda-check: true\r\nContent-Type: application/json\r\n"
                            + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(bytes);
                    out.flush();
                } catch (Exception ignored) {
                    // the request then fails and the assertions say so
                }
            });
            answer.start();
            Application app = RuntimeEnvironment.getApplication();
            SaContext.init(new SaConfig().setContext(app));
            new NetworkInitTask("NETWORK_INIT_TASK").execute(app);
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/login").method("GET").build();
            // The cast gives access to execSync, which blocks until the reply or a failure.
            Response response = ((NVDefaultNetworkService) NVNetworkServiceSingleton.getInstance()).execSync(request);
            // The 10-second bound stops a stuck server thread from hanging the test; join returns
            // silently on timeout.
            answer.join(10000);

            assertEquals(418, response.statusCode());
            // getNextStartedActivity gives null when nothing was started, hence the null check
            // before reading the link.
            Intent link = shadowOf(app).getNextStartedActivity();
            assertNotNull(link);
            assertEquals("yoda", link.getData().getScheme());
            assertEquals("rc-risk", link.getData().getQueryParameter("requestCode"));
        }
    }

    @Test
    public void theCommonQueryKeepsTheCallersEscapedValues() {
        Application app = RuntimeEnvironment.getApplication();
        // A query ending in "&", and one whose value ends in an escaped "&".
        Uri trailing = Uri.parse(RiskCommonParamUtils.appendCommonQuery(app, "http://127.0.0.1/s?q=a%26b&", null, null));
        assertEquals("a&b", trailing.getQueryParameter("q"));
        assertEquals("1", trailing.getQueryParameter("csecplatform"));
        // The trailing %26 must stay part of the value, decoding to "a&", and not be taken as a
        // separator.
        Uri escaped = Uri.parse(RiskCommonParamUtils.appendCommonQuery(app, "http://127.0.0.1/s?q=a%26", null, null));
        assertEquals("a&", escaped.getQueryParameter("q"));
        assertEquals("1", escaped.getQueryParameter("csecplatform"));
    }
}
