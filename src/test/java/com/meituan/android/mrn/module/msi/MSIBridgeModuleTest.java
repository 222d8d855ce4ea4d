/*
 * Builds a React context with a bridge instance, registers the MSI bridge module on it and calls
 * it with JSON call texts, as a page's JS does, checking each answer's code and data. Asynchronous
 * calls answer through one of two callbacks captured by Answer, which keeps running the main
 * looper while it waits because some answers arrive there. syncInvoke returns the answer text
 * directly. Some tests first set up what an API needs: an MSI provider for speech, a local HTTP
 * server behind the network library's mock switch for mapi, a file in the container's files dir,
 * or a resumed activity for the calendar.
 */
package com.meituan.android.mrn.module.msi;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.msi.api.cipher.CipherType;
import com.meituan.msi.provider.MsiProvider;
import com.sankuai.scsx.common.ShadowDeviceSoundPool;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An MRN page's JS calls MSI APIs through the MSI bridge module ("MSIModule"): a call by name
 * answers with the API's data, an unknown API or a call that isn't JSON fails. The service table's
 * adaptors answer too (speech, mapi), and a page's file path is one of its container's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceSoundPool.class)
public class MSIBridgeModuleTest {

    private MSIBridgeModule module;
    /**
     * Kept so the calendar test can make an activity current and hand the activity result back.
     */
    private ReactApplicationContext context;

    /**
     * Holds one call's outcome. Whichever callback runs first stores its first argument as text
     * and opens the one-count latch that await() waits on.
     */
    static final class Answer {
        final CountDownLatch latch = new CountDownLatch(1);
        String success;
        String fail;
        final Callback onSuccess = args -> {
            success = (String) args[0];
            latch.countDown();
        };
        final Callback onFail = args -> {
            fail = (String) args[0];
            latch.countDown();
        };

        /**
         * Up to 500 rounds of draining the main looper and waiting 20 ms, so about 10 s, before
         * failing with "no answer".
         */
        Answer await() throws InterruptedException {
            // the main looper runs meanwhile: some answers come from it
            for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                latch.await(20, TimeUnit.MILLISECONDS);
            }
            assertTrue("no answer", latch.getCount() == 0);
            return this;
        }
    }

    @Before
    public void setUp() {
        // as the app's start does (CommonAppInitTask)
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        CatalystInstanceImpl catalyst = new CatalystInstanceImpl();
        context.initializeWithInstance(catalyst);
        // Created once the context has its bridge instance, then registered on that instance and
        // initialized.
        module = new MSIBridgeModule(context);
        catalyst.registerNativeModule(module);
        catalyst.initializeNativeModules();
    }

    /**
     * Throws if the text isn't a JSON object, so a malformed answer fails the test.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void pagesCallMsiApisByName() throws Exception {
        Answer encrypted = new Answer();
        // The encryptType comes from CipherType. Only the answer's code 200 and a result unlike
        // the plain text are checked, not the cipher text itself.
        module.invoke("{\"name\":\"encrypt\",\"scope\":\"default\",\"args\":{\"encryptStr\":\"order-7\","
                + "\"encryptKey\":\"key\",\"encryptType\":" + CipherType.AES_ECB_TYPE + "}}", encrypted.onSuccess, encrypted.onFail);
        encrypted.await();
        assertNull(encrypted.fail);
        JsonObject answer = json(encrypted.success);
        assertEquals(200, answer.get("code").getAsInt());
        assertNotEquals("order-7", answer.getAsJsonObject("data").get("result").getAsString());

        long before = System.currentTimeMillis();
        // syncInvoke takes no callbacks: it returns the answer's JSON text, whose deviceTime must
        // be at least the time read just before.
        JsonObject time = json(module.syncInvoke("{\"name\":\"getCurrentTimeSync\",\"scope\":\"default\"}"));
        assertTrue(time.getAsJsonObject("data").get("deviceTime").getAsLong() >= before);
    }

    @Test
    public void unknownApisAndTextThatIsNoCallFail() throws Exception {
        Answer unknown = new Answer();
        // An unknown name reaches onFail with code 404.
        module.invoke("{\"name\":\"noSuchApi\",\"scope\":\"default\"}", unknown.onSuccess, unknown.onFail);
        assertEquals(404, json(unknown.await().fail).get("code").getAsInt());

        Answer notJson = new Answer();
        // Text that isn't JSON at all fails with code 400.
        module.invoke("encrypt", notJson.onSuccess, notJson.onFail);
        assertEquals(400, json(notJson.await().fail).get("code").getAsInt());
    }

    @Test
    public void speechStartTakesATextAndRefusesAnEmptyOneAsTheSdkDoes() throws Exception {
        // Re-initialized with a provider in place of the null one from setUp before any speech
        // call.
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), new MsiProvider() {
            @Override
            public String getAppID() {
                return "1";
            }

            @Override
            public String getChannel() {
                return "";
            }

            @Override
            public String getAppCode() {
                return "";
            }

            @Override
            public String getUUID() {
                return "0000000000000000test";
            }

            @Override
            public String getUserId() {
                return "0";
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }
        });
        Answer init = new Answer();
        // ttsInit runs and is awaited before ttsStart; its outcome isn't checked.
        module.invoke("{\"name\":\"ttsInit\",\"scope\":\"speech\",\"args\":{}}", init.onSuccess, init.onFail);
        init.await();
        // The same keys go with both ttsStart calls, so only the text differs between them.
        String keys = "\"appKey\":\"key\",\"secretKey\":\"secret\",\"synthMode\":\"1\"";
        Answer empty = new Answer();
        module.invoke("{\"name\":\"ttsStart\",\"scope\":\"speech\",\"args\":{\"text\":\"\"," + keys + "}}", empty.onSuccess, empty.onFail);
        assertEquals(605103, json(empty.await().fail).get("code").getAsInt());
        Answer spoken = new Answer();
        module.invoke("{\"name\":\"ttsStart\",\"scope\":\"speech\",\"args\":{\"text\":\"您有新的订单\"," + keys + "}}", spoken.onSuccess, spoken.onFail);
        assertEquals(200, json(spoken.await().success).get("code").getAsInt());
    }

    @Test
    public void mapiSendRequestAnswersWithTheServersAnswer() throws Exception {
        byte[] body = "{\"code\":0,\"data\":\"store 7\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port, which is read back for the mock
        // target.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new ArrayList<>();
        // Records the path and query of each request and answers 200 with the fixed body.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // as MRN's start builds the pages' mapi service (MRNInitTask); the network library's mock
        // switch sends its requests to this server
        MRNStrategyManager.getInstance().setMApiService(new DefaultMApiService(RuntimeEnvironment.getApplication()));
        RxNVNetworkMockInterceptor.getInstance().setMockData("http://127.0.0.1:" + server.getAddress().getPort());
        RxNVNetworkMockInterceptor.getInstance().setMockEnabled(true, false);
        try {
            Answer sent = new Answer();
            // The host of the called URL never reaches the server: only its path and query arrive,
            // as the recorded list shows. The body comes back as text under data.
            module.invoke("{\"name\":\"sendRequest\",\"scope\":\"mapi\",\"args\":{\"url\":\"https://mapi.example/store/info?poiId=7\"}}",
                    sent.onSuccess, sent.onFail);
            JsonObject data = json(sent.await().success).getAsJsonObject("data");
            assertEquals(200, data.get("statusCode").getAsInt());
            assertEquals("{\"code\":0,\"data\":\"store 7\"}", data.get("data").getAsString());
            assertEquals("[/store/info?poiId=7]", asked.toString());
        } finally {
            // Turned off and the server stopped even when a check fails, so later calls aren't
            // sent to a closed port.
            RxNVNetworkMockInterceptor.getInstance().setMockEnabled(false, false);
            server.stop(0);
        }
    }

    @Test
    public void aPagesFilePathIsAFileOfItsContainer() throws Exception {
        File tone = new File(new MRNContainerFileProvider(RuntimeEnvironment.getApplication()).getFilesDir(), "tone.wav");
        // Only the four RIFF header bytes are written; a positive soundId is all that is checked.
        Files.write(tone.toPath(), new byte[]{'R', 'I', 'F', 'F'});
        Answer played = new Answer();
        module.invoke("{\"name\":\"playCustomSoundEffect\",\"scope\":\"default\",\"args\":{\"filePath\":\"msifile://usr/tone.wav\"}}",
                played.onSuccess, played.onFail);
        assertTrue(json(played.await().success).getAsJsonObject("data").get("soundId").getAsInt() > 0);

        Answer outside = new Answer();
        // A path whose ../ steps leave that dir is refused with the message "filePath is error".
        module.invoke("{\"name\":\"playCustomSoundEffect\",\"scope\":\"default\",\"args\":{\"filePath\":\"msifile://usr/../../tone.wav\"}}",
                outside.onSuccess, outside.onFail);
        assertEquals("filePath is error", json(outside.await().fail).get("msg").getAsString());
    }

    @Test
    public void theSystemCalendarsResultAnswersTheCall() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host with this activity gives the calendar call an activity to start its
        // intent from.
        context.onHostResume(page);
        Answer added = new Answer();
        // The end time lies 3600 after the start.
        module.invoke("{\"name\":\"addPhoneCalendar\",\"scope\":\"default\",\"args\":{\"title\":\"Stock take\","
                + "\"startTime\":1900000000,\"endTime\":1900003600,\"switchToCalendar\":true}}", added.onSuccess, added.onFail);
        ShadowActivity.IntentForResult calendar = null;
        // Up to 100 rounds of draining the main looper and 10 ms sleeps look for the intent
        // started for a result.
        for (int i = 0; i < 100 && calendar == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            calendar = shadowOf(page).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        // a negative request code gets no result back
        assertTrue(calendar.requestCode >= 0);
        // Handing RESULT_OK for that request code back through the context is what completes the
        // call with code 200.
        context.onActivityResult(page, calendar.requestCode, Activity.RESULT_OK, null);
        assertEquals(200, json(added.await().success).get("code").getAsInt());
    }
}
