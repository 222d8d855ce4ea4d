/*
 * Each test builds an MSI portal over a freshly set-up activity, invokes a verification API by
 * name with a request code, and waits on an Answer callback while idling the main looper. A local
 * HTTP server, started before each test, picks its reply from the request path and the posted
 * form. Where the SDK opens its confirm page, the test takes the started intent from the caller,
 * builds that activity itself and drives its views. The server URL, the Horn key and the UI config
 * are process-wide, so each test restores what it changed.
 */
package com.meituan.msi.yoda;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.YodaConfirmTest;
import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.msi.ApiPortal;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.dispather.IEventDispatcher;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A container calls yodaVerify by name through the MSI portal; the verification SDK runs against a
 * verification server on this machine, and its outcome comes back as the API's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class YodaAPITest {

    private HttpServer server;
    /**
     * The SMS code the server issued; it stays null until the send-code request arrives, and the
     * verify branch accepts only this value.
     */
    private String smsCode;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the bound port is read back at the end of setUp
        // to build the SDK's server URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path and matches by suffix, so any prefix the SDK puts before
        // page_data or login_sms still matches.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read as a form for every path, because both the page_data and the verify
            // branches depend on its fields.
            Map<String, String> form = YodaConfirmTest.readForm(exchange.getRequestBody());
            String answer;
            // This check must come before the general page_data branch; otherwise rc-gone would
            // get a normal page instead of the status-0 answer whose code and message the refusal
            // tests check.
            if (path.endsWith("/page_data") && "rc-gone".equals(form.get("requestCode"))) {
                answer = "{\"status\":0,\"error\":{\"code\":121044,\"message\":\"expired\"}}";
            } else if (path.endsWith("/page_data")) {
                // Any other request code gets page data for SMS login, which the UI test then
                // drives through the confirm page's SMS views.
                answer = "{\"status\":1,\"data\":{\"action\":\"login_sms\",\"verifyGroups\":[[4]],\"mobileInterCode\":\"86\"}}";
            } else if (path.endsWith("/login_sms/info")) {
                // The code is written on the server's thread and polled by waitFor on the test
                // thread, which then types the same value.
                smsCode = "246810";
                answer = "{\"status\":1,\"data\":{}}";
            } else if (path.endsWith("/login_sms/verify") && smsCode != null && smsCode.equals(form.get("smscode"))) {
                answer = "{\"status\":1,\"data\":{\"response_code\":\"resp-" + form.get("requestCode") + "\"}}";
            } else {
                // Every other request, including a wrong SMS code or an unknown path, gets a
                // status-0 error.
                answer = "{\"status\":0,\"error\":{\"code\":121060,\"message\":\"wrong code\"}}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact byte length is sent as the content length before the body is written, and
            // closing the stream in the try block finishes the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        YodaPlugins.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        // The server URL is process-wide, so it is cleared before the server stops, and later
        // tests do not inherit this port.
        YodaPlugins.getInstance().setServerUrl(null);
        server.stop(0);
    }

    /**
     * Records the portal's reply; a call counts as done when either field is set, and each string
     * is a JSON response that json() parses for the checks.
     */
    static final class Answer implements ApiCallback<String> {
        String success;
        String fail;

        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onFail(String result) {
            fail = result;
        }

        boolean answered() {
            return success != null || fail != null;
        }
    }

    @Test
    public void yodaVerifyAnswersTheServersResponseCode() {
        // setup() takes the caller through create, start and resume, so the lifecycle state that
        // the portal's activity context reports is that of a live activity.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Answer answer = new Answer();
        portal(caller).asyncInvoke(call("yodaVerify", "rc-1"), answer);
        // The wait also ends on an answer, so a failure before the page opens is reported through
        // the assertion message instead of a timeout.
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null || answer.answered());
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the verify page was not opened: " + answer.fail, intent);
        // Robolectric does not launch started activities by itself; the test builds the page from
        // the SDK's own intent, so the page receives whatever that intent carries.
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class, intent).setup().get();
        // Idling runs the work the page posted during setup before its views are touched.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800000000");
        // This click sends the login_sms/info request, where the server sets smsCode; the wait
        // that follows covers that network round trip.
        page.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        waitFor(() -> smsCode != null);
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).setText(smsCode);
        // This click posts the typed code to login_sms/verify; the API's outcome then arrives on
        // the caller's Answer.
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(answer::answered);

        assertNull(answer.fail);
        // The success answer carries, under data, the request code the API was called with and the
        // server's response code.
        JsonObject data = json(answer.success).getAsJsonObject("data");
        assertEquals("rc-1", data.get("requestCode").getAsString());
        assertEquals("resp-rc-1", data.get("responseCode").getAsString());
    }

    @Test
    public void aMissingCodeARefusedVerificationAndACancelAreErrors() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiPortal portal = portal(caller);

        Answer noCode = new Answer();
        // With a null request code, call() leaves requestCode out of args entirely, and the portal
        // fails the call as a parameter error.
        portal.asyncInvoke(call("yodaVerify", null), noCode);
        waitFor(noCode::answered);
        JsonObject response = json(noCode.fail);
        assertEquals("Wrong Yoda API param.", response.get("msg").getAsString());
        assertEquals(YodaAPI.ERROR_TYPE_PARAM, response.get("errorType").getAsInt());

        Answer refused = new Answer();
        // A second API name with rc-gone: the server's status-0 page_data answer surfaces as code
        // 500 carrying the server's message.
        portal.asyncInvoke(call("startFacialRecognitionVerify", "rc-gone"), refused);
        waitFor(refused::answered);
        response = json(refused.fail);
        assertEquals(500, response.get("code").getAsInt());
        assertEquals("expired", response.get("msg").getAsString());

        Answer cancelled = new Answer();
        portal.asyncInvoke(call("yodaVerify", "rc-3"), cancelled);
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Backing out of the confirm page without verifying is answered as a fail with code 101.
        page.onBackPressed();
        waitFor(cancelled::answered);
        assertEquals(101, json(cancelled.fail).get("code").getAsInt());
    }

    @Test
    public void withTheBugFixSwitchOnARefusalCarriesYodasErrorCode() {
        // the portal's init follows the bug-fix config key
        HornConfigs.put("msi_bugfix_config_android", "{\"return_yoda_business_error_code\":true}");
        try {
            FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Answer refused = new Answer();
            portal(caller).asyncInvoke(call("yodaVerify", "rc-gone"), refused);
            waitFor(refused::answered);
            // With this key set, the refusal's data also holds the request code and the server's
            // own error code, next to the same code 500 as without it.
            JsonObject response = json(refused.fail);
            assertEquals(500, response.get("code").getAsInt());
            JsonObject data = response.getAsJsonObject("data");
            assertEquals("rc-gone", data.get("requestCode").getAsString());
            assertEquals(121044, data.get("businessErrorCode").getAsInt());
        } finally {
            // Resets the key to an empty object, so later tests build portals without this
            // setting.
            HornConfigs.put("msi_bugfix_config_android", "{}");
        }
    }

    @Test
    public void theCallersThemeColoursReachTheVerifyPages() {
        // The theme map travels under args._mt.themeConfig; rc-gone makes the call end in a
        // refusal, so no page has to be driven for the colours to be applied.
        Map<String, Object> theme = new HashMap<>();
        theme.put("globalThemeColor", "#FF6200");
        theme.put("globalButtonTextColor", "#333333");
        Map<String, Object> mt = new HashMap<>();
        mt.put("themeConfig", theme);
        StringRequestData request = call("yodaVerify", "rc-gone", mt);
        try {
            FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Answer refused = new Answer();
            portal(caller).asyncInvoke(request, refused);
            waitFor(refused::answered);
            UIConfigEntrance ui = UIConfigEntrance.getInstance();
            // Colour strings become ARGB ints with full alpha, for example #FF6200 becomes
            // 0xFFFF6200.
            assertEquals(0xFFFF6200, ui.getPrimaryColor());
            assertEquals(0xFF333333, ui.getButtonTextColor());
        } finally {
            // The UI config is a singleton, so it is cleared to keep these colours out of later
            // tests.
            UIConfigEntrance.clearConfig();
        }
    }

    private static ApiPortal portal(FragmentActivity activity) {
        return portalBuilder(activity).build();
    }

    /** A portal builder over the activity, as a page container sets one up (the IM bridge test adds its container). */
    public static ApiPortal.Builder portalBuilder(FragmentActivity activity) {
        // The global environment is initialized with the application every time a builder is made,
        // with null as its second argument.
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        ApiPortal.Builder builder = new ApiPortal.Builder();
        // The context reports the given activity and its live lifecycle state;
        // startActivityForResult does nothing, so the tests read the opened page from the caller's
        // started intents.
        builder.setActivityContext(new IActivityContext() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public Lifecycle.State getLifecycleState() {
                return activity.getLifecycle().getCurrentState();
            }

            @Override
            public void startActivityForResult(int requestCode, Intent intent, IActivityResultCallBack callBack) {
            }
        });
        // Events from the portal are dropped; these tests check only the callback.
        builder.setEventDispatcher(new IEventDispatcher() {
            @Override
            public void dispatch(EventType type, String name, String data, BroadcastEvent event) {
            }

            @Override
            public void dispatchInner(String to, String eventName) {
            }
        });
        return builder;
    }

    private static StringRequestData call(String name, String requestCode) {
        return call(name, requestCode, null);
    }

    /**
     * Builds the request as the portal reads it: the API name, scope default, and args holding
     * requestCode and _mt only when they are given.
     */
    private static StringRequestData call(String name, String requestCode, Map<String, Object> mt) {
        Map<String, Object> args = new HashMap<>();
        if (requestCode != null) {
            args.put("requestCode", requestCode);
        }
        if (mt != null) {
            args.put("_mt", mt);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("scope", "default");
        params.put("args", args);
        return new StringRequestData.Builder().setParams(params).build();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Polls the condition for up to 10 seconds, idling the main looper between checks so callbacks
     * posted there can run, and sleeping 20 ms so the server and SDK threads get time to respond.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle after the condition holds runs anything posted just before it became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
