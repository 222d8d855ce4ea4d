/*
 * Boots the app, runs MRNInitTask.initMRN and checks that MRNMApiServiceProvider then hands out a
 * mapi service, and the same one after a second initMRN. It then starts a JDK HttpServer on a free
 * local port that answers every path with a mapi body wrapping an encoded City DPObject. A GET is
 * sent through the service, and the test polls until a response arrives or ten seconds pass. The
 * decoded result must encode to the same bytes as the object sent, and the server is stopped in
 * finally.
 */
package com.sankuai.saas.foundation.mrn;

import android.app.Application;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.NormalMapiServiceTest;
import com.dianping.dataservice.mapi.impl.NormalMapiServiceTest.Result;
import com.meituan.android.mrn.config.MRNMApiServiceProvider;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MRN's start builds the mapi service its pages ask MRNMApiServiceProvider for; a request through
 * it reaches a mapi server on this machine and comes back decoded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNInitTaskMapiTest {

    @Test
    public void theMrnStartGivesPagesAMapiServiceThatReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        MRNInitTask.initMRN();
        shadowOf(Looper.getMainLooper()).idle();

        MApiService service = MRNMApiServiceProvider.getMApiService2(app);
        assertNotNull("MRN's start built no mapi service", service);
        // A second initMRN must not replace the service, and assertSame checks that it is the same
        // object.
        MRNInitTask.initMRN();
        assertSame(service, MRNMApiServiceProvider.getMApiService2(app));

        DPObject city = new DPObject("City").edit().putInt("Id", 7).putString("Name", "store").build();
        // mapiBody wraps the encoded object in the form the service decodes.
        byte[] body = NormalMapiServiceTest.mapiBody(city.encode());
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length given to sendResponseHeaders must equal the number of bytes written
            // below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Result result = new Result();
            // CacheType.DISABLED keeps a cached answer from standing in for the server's.
            service.exec(new BasicMApiRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/city.bin",
                    "GET", null, CacheType.DISABLED, false, null), result);
            long end = System.currentTimeMillis() + 10000;
            // The main looper is idled in the loop in case the result callback is posted to it,
            // and the loop gives up after 10000 ms.
            while (result.response == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(result.response);
            // On failure, the message shows the status code and the error.
            assertTrue(result.response.statusCode() + " " + result.response.error(), result.success);
            assertArrayEquals(city.encode(), ((DPObject) result.response.result()).encode());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
