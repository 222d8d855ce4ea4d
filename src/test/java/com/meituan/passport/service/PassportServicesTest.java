/*
 * Each test fills answers with the JSON bodies for the paths its service should call. It then
 * gives a service a host (activity or fragment), parameters and callbacks, calls execute, and
 * waits on the main looper for a callback or UI change. Afterwards it checks what the callback got
 * and, in request order, what the server recorded in paths and forms. Error answers go out with
 * status 200 and an error object in the body. The services' own handling therefore turns them into
 * failed callbacks, dialogs, a verification page or follow-up requests. startServer is also used
 * by the portrait upload test.
 */
package com.meituan.passport.service;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.yoda.YodaConfirmTest;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in services against a stand-in sign-in server on this machine: each request reaches
 * the server with its form fields, and the answer (or the server's error) reaches the callbacks.
 * The services are the SDK's own; a plain Application hosts them, as in an app that embeds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class PassportServicesTest {

    /**
     * Started in setUp on a free port and stopped in tearDown. One test stops it early to make the
     * server unreachable.
     */
    private HttpServer server;
    /** Path -> answer body; each request's path and form fields are recorded. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Appended from the server's thread in request order, so index 0 is the first request a test
     * made.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> forms = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts before the URL is set, so that its port is known.
        server = startServer(answers, paths, forms);
        // Both singletons point at the test application, as a host app sets them at its start.
        ContextSingleton.setContext(RuntimeEnvironment.getApplication());
        ApplicationSingleton.setApplication(RuntimeEnvironment.getApplication());
        PassportConfig.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An AppCompat theme lets the dialog fragments that some services show inflate on this
        // activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    /**
     * A sign-in server on this machine: answers each path from answers (else the server's 404
     * error) and records each request's path and form fields.
     */
    public static HttpServer startServer(Map<String, String> answers, List<String> paths, List<Map<String, String>> forms) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read as form fields, so the test sees the parameters a service
            // put in its POST.
            Map<String, String> form = YodaConfirmTest.readForm(exchange.getRequestBody());
            // The handler runs on the server's own thread while tests read these lists. The lock
            // keeps each path paired with its form.
            synchronized (forms) {
                paths.add(path);
                forms.add(form);
            }
            // An unknown path gets a 404 error object inside a 200 response, so a request to an
            // unexpected path shows up as a service error rather than an HTTP failure.
            String answer = answers.getOrDefault(path, "{\"error\":{\"code\":404,\"message\":\"no such API\",\"type\":\"not_found\"}}");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is given up front. An empty body would make HttpServer switch to chunked
            // encoding, but no answer here is empty.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // waitFor gives up after 10 seconds without failing, so the assertions that follow are
        // what fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Service results are posted to the main looper, which Robolectric runs only when it
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted after the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ticketLoginHandsTheSignedInUserToTheCallback() throws Exception {
        // The answer's data object becomes the user handed to the success callback.
        answers.put("/v3/account/ticketlogin", "{\"data\":{\"id\":42,\"username\":\"store\",\"token\":\"tk\"}}");
        AtomicReference<User> user = new AtomicReference<>();
        TicketLoginService service = new TicketLoginService();
        androidx.fragment.app.Fragment fragment = new androidx.fragment.app.Fragment();
        // Here the service is hosted by a fragment, so the fragment is attached first with
        // commitNow.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        service.setFragment(fragment);
        service.setParams(new OneParam<>("ticket-1"));
        service.setSuccessCallbacks(user::set);
        service.execute();
        waitFor(() -> user.get() != null);

        assertNotNull(user.get());
        assertEquals(42, user.get().id);
        assertEquals("tk", user.get().token);
        assertEquals("ticket-1", forms.get(0).get("ticket"));
        assertTrue(forms.get(0).get("uuid").length() > 0);
        // The test does not set uuid or nonceId, so the service must fill them in itself.
        assertTrue(forms.get(0).get("nonceId").length() > 0);
    }

    @Test
    public void serverErrorReachesTheFailedCallbackWithItsCode() throws Exception {
        // The error's code, message and type must all arrive in the ApiException.
        answers.put("/v3/account/verifylogin", "{\"error\":{\"code\":101005,\"message\":\"验证已过期\",\"type\":\"expired\"}}");
        AtomicReference<ApiException> failure = new AtomicReference<>();
        VerifyLoginService service = new VerifyLoginService();
        service.setActivity(activity);
        com.meituan.passport.pojo.request.VerifyLoginParams params = new com.meituan.passport.pojo.request.VerifyLoginParams();
        params.requestCode.setValue("rc");
        params.responseCode.setValue("resp");
        params.verifyType.setValue("sms");
        service.setParams(params);
        // A success callback that throws makes any user reaching it fail the test.
        service.setSuccessCallbacks(u -> {
            throw new AssertionError("no user on an error");
        });
        service.setFailedCallbacks((e, show) -> {
            failure.set(e);
            return false;
        });
        service.execute();
        waitFor(() -> failure.get() != null);

        assertEquals(101005, failure.get().code);
        assertEquals("expired", failure.get().type);
        assertEquals("验证已过期", failure.get().getMessage());
    }

    @Test
    public void unreachableServerIsReportedAsNetworkError() throws Exception {
        // Stopping the server first makes the connection fail, which the service must report as
        // code -1 with its IO error text.
        server.stop(0);
        AtomicReference<ApiException> failure = new AtomicReference<>();
        TicketLoginCheckService service = new TicketLoginCheckService();
        service.setActivity(activity);
        service.setParams(new OneParam<>("ticket-2"));
        service.setFailedCallbacks((e, show) -> {
            failure.set(e);
            return false;
        });
        service.execute();
        waitFor(() -> failure.get() != null);

        assertEquals(-1, failure.get().code);
        assertEquals(activity.getString(com.meituan.passport.R.string.passport_tips_io_error), failure.get().getMessage());
    }

    @Test
    public void formChecksStopARequestBeforeItIsSent() throws Exception {
        // This failed callback throws, so the checks are expected to stop both requests without
        // calling it.
        FailedCallbacks failed = (e, show) -> {
            throw new AssertionError("nothing is sent");
        };
        TicketLoginService empty = new TicketLoginService();
        empty.setActivity(activity);
        // An empty ticket.
        empty.setParams(new OneParam<>(""));
        empty.setFailedCallbacks(failed);
        empty.execute();

        SmsRequestCodeService shortNumber = new SmsRequestCodeService();
        shortNumber.setActivity(activity);
        com.meituan.passport.pojo.request.MobileParams mobile = new com.meituan.passport.pojo.request.MobileParams();
        // Only seven digits, fewer than a full number.
        mobile.mobile.setValue(new Mobile("1380013", "86"));
        shortNumber.setParams(mobile);
        shortNumber.setFailedCallbacks(failed);
        shortNumber.execute();

        // There is no callback to await, so the test sleeps and idles to give any request time to
        // reach the server before checking that none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paths.isEmpty());
    }

    @Test
    public void smsCodeIsAppliedForThenSentUnderTheRequestCode() throws Exception {
        // The send step must carry the requestCode from this apply answer and its nested action.
        answers.put("/v3/account/mobilelogin/apply", "{\"data\":{\"requestCode\":\"rc-9\",\"data\":{\"action\":3}}}");
        answers.put("/v3/account/sms/send", "{\"data\":{\"action\":3}}");
        AtomicReference<SmsResult> sent = new AtomicReference<>();
        SendSmsCodeService service = new SendSmsCodeService();
        service.setActivity(activity);
        SmsParams params = new SmsParams();
        params.mobile.setValue(new Mobile("13800138000", "86"));
        service.setParams(params);
        service.setSuccessCallbacks(sent::set);
        service.execute();
        waitFor(() -> sent.get() != null);

        assertNotNull(sent.get());
        assertEquals(3, sent.get().action);
        // Two requests in order: apply first, then send.
        assertEquals("/v3/account/mobilelogin/apply", paths.get(0));
        assertEquals("/v3/account/sms/send", paths.get(1));
        assertEquals("rc-9", forms.get(1).get("requestCode"));
        assertEquals("3", forms.get(1).get("action"));
        // The number is sent encrypted, never in plain text.
        assertTrue(!"13800138000".equals(forms.get(0).get("mobile")));
    }

    @Test
    public void smsLoginSendsTheVerifiedResponseCode() throws Exception {
        answers.put("/v3/account/mobilelogin", "{\"data\":{\"id\":7,\"token\":\"t7\"}}");
        AtomicReference<User> user = new AtomicReference<>();
        SmsVerifyResult verified = new SmsVerifyResult();
        verified.responseCode = "resp-1";
        // The verified responseCode passed to the constructor is what the login form must carry.
        MobileLoginServiceV3Service service = new MobileLoginServiceV3Service(verified, "test");
        service.setActivity(activity);
        DynamicLoginParams params = new DynamicLoginParams();
        params.mobile.setValue(new Mobile("13800138000", "86"));
        service.setParams(params);
        service.setSuccessCallbacks(user::set);
        service.execute();
        waitFor(() -> user.get() != null);

        assertEquals(7, user.get().id);
        assertEquals("resp-1", forms.get(0).get("responseCode"));
    }

    @Test
    public void verificationErrorOpensTheVerifyPageAndLeavingItFailsTheLogin() throws Exception {
        // Code 101190 with a requestCode in its data. The closed-account test below answers the
        // same code with another type and takes a different path, so handling follows the type.
        answers.put("/v3/account/mobilelogin",
                "{\"error\":{\"code\":101190,\"message\":\"需要验证\",\"type\":\"yoda\",\"data\":{\"requestCode\":\"rc-y\"}}}");
        // The verification page loads its data from this path, so its server URL is pointed at the
        // local server too.
        answers.put("/v2/ext_api/page_data", "{\"status\":1,\"data\":{\"action\":\"login_sms\",\"verifyGroups\":[[4]]}}");
        com.meituan.android.yoda.plugins.YodaPlugins.getInstance()
                .setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AtomicReference<ApiException> failure = new AtomicReference<>();
        SmsVerifyResult verified = new SmsVerifyResult();
        verified.responseCode = "resp-1";
        MobileLoginServiceV3Service service = new MobileLoginServiceV3Service(verified, "test");
        service.setActivity(activity);
        DynamicLoginParams params = new DynamicLoginParams();
        params.mobile.setValue(new Mobile("13800138000", "86"));
        service.setParams(params);
        service.setSuccessCallbacks(u -> {
            throw new AssertionError("no user before the verification");
        });
        service.setFailedCallbacks((e, show) -> {
            failure.set(e);
            return false;
        });
        service.execute();
        // Waits for a started activity rather than a callback, because the login stays open until
        // the page ends.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        android.content.Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        // The page is started with the requestCode from the error's data.
        assertEquals("rc-y", page.getStringExtra("request_code"));
        com.meituan.android.yoda.activity.YodaConfirmActivity verifyPage =
                Robolectric.buildActivity(com.meituan.android.yoda.activity.YodaConfirmActivity.class, page).setup().get();
        // Leaving the page with back must make the login fail, and the failed callback then gets
        // code 2.
        verifyPage.onBackPressed();
        waitFor(() -> failure.get() != null);

        assertEquals(2, failure.get().code);
        // Cleared so later tests do not reach this test's stopped server.
        com.meituan.android.yoda.plugins.YodaPlugins.getInstance().setServerUrl(null);
    }

    @Test
    public void closedAccountErrorIsResumedByReopeningTheAccount() throws Exception {
        // The ticket in the error's data must be sent on to the reopen request. Its user is handed
        // to the success callback as if the share login had succeeded.
        answers.put("/v3/account/sharelogin", "{\"error\":{\"code\":101190,\"message\":\"账号已注销\",\"type\":\"user_closed\",\"data\":{\"ticket\":\"reopen-1\"}}}");
        answers.put("/v3/account/reopen", "{\"data\":{\"id\":9,\"token\":\"t9\"}}");
        AtomicReference<User> user = new AtomicReference<>();
        NewSSOLoginService service = new NewSSOLoginService();
        service.setActivity(activity);
        com.meituan.passport.pojo.request.NewSSOLoginParams params = new com.meituan.passport.pojo.request.NewSSOLoginParams();
        params.shareParam.setValue("share-1");
        service.setParams(params);
        service.setSuccessCallbacks(user::set);
        // Throwing here requires that the closed-account error never reach the failed callback.
        service.setFailedCallbacks((e, show) -> {
            throw new AssertionError("the error is resumed, not reported: " + e.getMessage());
        });
        service.execute();
        waitFor(() -> user.get() != null);

        assertEquals(9, user.get().id);
        assertEquals("/v3/account/reopen", paths.get(1));
        assertEquals("reopen-1", forms.get(1).get("ticket"));
    }

    @Test
    public void retrievePasswordSendsTheNewPasswordUnderTheResponseCode() throws Exception {
        answers.put("/v3/account/password/reset", "{\"data\":{\"success\":true}}");
        AtomicReference<com.meituan.passport.pojo.Result> result = new AtomicReference<>();
        RetrievePasswordService service = new RetrievePasswordService();
        service.setActivity(activity);
        com.meituan.passport.pojo.request.RetrievePasswordParams params = new com.meituan.passport.pojo.request.RetrievePasswordParams();
        params.password.setValue("secret-1");
        params.responseCode.setValue("resp-2");
        service.setParams(params);
        service.setSuccessCallbacks(result::set);
        service.execute();
        waitFor(() -> result.get() != null);

        assertTrue(result.get().success);
        assertEquals("resp-2", forms.get(0).get("responseCode"));
        // The password must not be sent as plain text; its encoded form is not checked.
        assertTrue(!"secret-1".equals(forms.get(0).get("password")));
    }

    @Test
    public void smsRequestCodeHandsOnTheRequestCodeAndItsAction() throws Exception {
        answers.put("/v3/account/requestcode", "{\"data\":{\"requestCode\":\"rc-2\",\"data\":{\"action\":5}}}");
        AtomicReference<com.meituan.passport.pojo.response.SmsRequestCode> code = new AtomicReference<>();
        SmsRequestCodeService service = new SmsRequestCodeService();
        service.setActivity(activity);
        com.meituan.passport.pojo.request.MobileParams mobile = new com.meituan.passport.pojo.request.MobileParams();
        mobile.mobile.setValue(new Mobile("13800138000", "86"));
        service.setParams(mobile);
        service.setSuccessCallbacks(code::set);
        service.execute();
        waitFor(() -> code.get() != null);

        // The answer's requestCode must arrive as value, and its nested action as action.
        assertEquals("rc-2", code.get().value);
        assertEquals(5, code.get().action);
        assertEquals("/v3/account/requestcode", paths.get(0));
    }

    @Test
    public void lockedAccountErrorShowsItsMessageInATipsDialog() throws Exception {
        // No failed callback is set; the locked-account error must show as a dialog instead.
        answers.put("/v3/account/sharelogin", "{\"error\":{\"code\":101008,\"message\":\"账号已锁定\",\"type\":\"user_locked\"}}");
        NewSSOLoginService service = new NewSSOLoginService();
        service.setActivity(activity);
        com.meituan.passport.pojo.request.NewSSOLoginParams params = new com.meituan.passport.pojo.request.NewSSOLoginParams();
        params.shareParam.setValue("share-2");
        service.setParams(params);
        service.setSuccessCallbacks(u -> {
            throw new AssertionError("no user for a locked account");
        });
        service.execute();
        java.util.function.Supplier<android.app.Dialog> tips = () -> {
            androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("user_locked");
            return shown == null ? null : shown.getDialog();
        };
        // Waits until the fragment exists, has a dialog, and that dialog is showing.
        waitFor(() -> tips.get() != null && tips.get().isShowing());

        android.app.Dialog dialog = tips.get();
        // The server's message must fill the dialog's standard message view.
        assertEquals("账号已锁定", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
