/*
 * Drives the verification SDK's pages end to end under Robolectric, against an HttpServer on a
 * free local port that setUp points YodaPlugins at. Each test sets groups to choose the page that
 * page data lists, starts a verification with a request code, and acts on the page or its dialog.
 * It then reads the listener calls that recorder appends to events. The server's one handler picks
 * its answer by path, query and form fields, issuing codes into codes and checking verify requests
 * against them or fixed values. The handler runs on the server's thread, so tests wait with
 * waitFor, which pumps the main looper until a condition holds.
 */
package com.meituan.android.yoda;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.activity.YodaRouterTransparentActivity;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.TextInputView;
import com.meituan.android.yoda.widget.view.TouchView;
import com.meituan.android.yoda.xxtea.NineDiagramEncryption;
import com.meituan.android.yoda.xxtea.TraceEncryption;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A verification by request code against a verification server on this machine: YodaConfirm loads
 * the page data, opens the SMS page, the user asks for a code and types it; the server's response
 * code reaches the caller's listener. The server sends a new code for each request and accepts only
 * that code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class YodaConfirmTest {

    /**
     * The server is created and started anew in each setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Maps a request code to the latest code the server issued for it. The handler writes it and
     * the tests read it to type the right code.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Holds one string per listener call, in order: "response <request code> <response code>",
     * "cancel <request code>" or "error <request code> <error code>".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set on each accepted verify to "resp-" plus the expected value, so a test can compare it
     * with what the listener received.
     */
    private String issuedResponseCode;
    /**
     * The JSON spliced into the page data answer as verifyGroups. Tests replace it before starting
     * a verification to choose the page, and the default is what the SMS tests run on.
     */
    private String groups = "[[4]]";
    /**
     * Counts id=130 info requests, that is, how many image-selection pictures have been served.
     */
    private int infoRequests;
    /**
     * The digits the password test types and the server accepts as payhash.
     */
    private static final String PASSWORD = "135790";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress() reports below. Backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" takes every path, so all routing happens in this handler.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The form is read for every request, and a request without a body gives an empty map.
            Map<String, String> form = readForm(exchange.getRequestBody());
            String answer;
            String query = exchange.getRequestURI().getQuery();
            // The image-captcha picture request carries its request code in the query, not the
            // form. "id=1&" cannot match "id=100" or "id=103" because of the "&".
            if (path.endsWith("/login_sms/info") && query.startsWith("id=1&")) {
                String requestCode = query.substring(query.indexOf("requestCode=") + "requestCode=".length());
                // nextInt(46656) covers 0 to 36^3 - 1, so the base-36 code has one to three
                // characters. For example, 35 gives "z" and 46655 gives "zzz". Each picture
                // request replaces the code, so a new image always comes with a new code.
                codes.put(requestCode, Integer.toString(new Random().nextInt(46656), 36));
                byte[] png = captchaImage();
                // This answer is a raw PNG and returns early, skipping the JSON answer at the end.
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
            // Only request code "rc-gone" has its page data refused, with error 121044.
            if (path.endsWith("/page_data") && "rc-gone".equals(form.get("requestCode"))) {
                answer = "{\"status\":0,\"error\":{\"code\":121044,\"message\":\"验证已过期\"}}";
            } else if (path.endsWith("/page_data")) {
                // Every other page data request succeeds and lists the current groups as its
                // verification pages.
                answer = "{\"status\":1,\"data\":{\"action\":\"login_sms\",\"verifyGroups\":" + groups + ","
                        + "\"mobileInterCode\":\"86\"}}";
            } else if (path.endsWith("/login_sms/info") && "100".equals(exchange.getRequestURI().getQuery().replace("id=", ""))) {
                answer = "{\"status\":1,\"data\":{\"prompt\":\"{\\\"name\\\":\\\"*三\\\",\\\"message\\\":\\\"请补全姓名\\\"}\"}}";
            } else if (path.endsWith("/login_sms/info") && query.equals("id=97")) {
                // For id=97 the prompt is a plain object. Its paydate and remaincount of 2 are
                // what the merchant page's date and refresh texts show.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"paytype\":\"支付宝\",\"paydate\":\"2026-12-01 10:00\","
                        + "\"payno\":\"42000000****\",\"remaincount\":2}}}";
            } else if (path.endsWith("/login_sms/info") && query.equals("id=103")) {
                // The picture comes in two strips, bottom first; the hint (sealed with the request code) puts them back.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"message\":\"请按***连线\",\"type\":1,"
                        + "\"hint\":\"" + TraceEncryption.encrypt("1_2_2_1", form.get("requestCode")) + "\","
                        + "\"items\":[\"" + stripsImage() + "\",\"" + stripsImage() + "\"]}}}";
            } else if (path.endsWith("/login_sms/info") && query.equals("id=130")) {
                // Two picks asked for; the picture comes in two strips, bottom first, as for the nine-diagram.
                infoRequests++;
                // The hint is sealed with the request code from the form, and one strips picture
                // is sent.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"message\":\"请依次点击\",\"type\":2,\"cn\":2,"
                        + "\"hint\":\"" + TraceEncryption.encrypt("1_2_2_1", form.get("requestCode")) + "\","
                        + "\"items\":[\"" + stripsImage() + "\"]}}}";
            } else if (path.endsWith("/login_sms/info") && query.equals("id=110")) {
                // The id-card page shows this name in its tips.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"name\":\"张三\"}}}";
            } else if (path.endsWith("/login_sms/info") && query.equals("id=111")) {
                // The bank-card page shows this card number in groups of four.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"name\":\"张三\",\"bankName\":\"银行\",\"bankCard\":\"62250000\"}}}";
            } else if (path.endsWith("/login_sms/info") && "87".equals(exchange.getRequestURI().getQuery().replace("id=", ""))) {
                // For id=87 the prompt is a nested JSON string holding the masked mobile number.
                answer = "{\"status\":1,\"data\":{\"prompt\":\"{\\\"mobile\\\":\\\"138****5600\\\"}\"}}";
            } else if (path.endsWith("/login_sms/info")) {
                // Any other info request, such as SMS or voice, issues a six-digit code keyed by
                // the form's request code. %06d pads it, so 42 becomes "000042".
                String code = String.format("%06d", new Random().nextInt(1000000));
                codes.put(form.get("requestCode"), code);
                answer = "{\"status\":1,\"data\":{}}";
            } else if (path.endsWith("/login_sms/verify")) {
                // By default the expected value is the issued code, and the given value is
                // voicecode if sent, else smscode. The branches below replace one or both for the
                // other pages.
                String expected = codes.get(form.get("requestCode"));
                String given = form.containsKey("voicecode") ? form.get("voicecode") : form.get("smscode");
                // captchacode is checked first and keeps the code issued with the picture as the
                // expected value.
                if (form.containsKey("captchacode")) {
                    given = form.get("captchacode");
                } else if (form.containsKey("identity") || form.containsKey("bankCardNumber")) {
                    expected = "246810";
                    // Request code "rc-klock" forces a refusal whatever was typed, so the
                    // bank-card page can be tested ending for good.
                    given = "rc-klock".equals(form.get("requestCode")) ? "lockme"
                            : form.containsKey("identity") ? form.get("identity") : form.get("bankCardNumber");
                } else if (form.containsKey("payOrderId")) {
                    expected = "5678";
                    given = form.get("payOrderId");
                } else if (form.containsKey("birthday")) {
                    expected = "19900101";
                    given = form.get("birthday");
                } else if (form.containsKey("payhash")) {
                    expected = PASSWORD;
                    given = form.get("payhash");
                } else if (form.containsKey("filledName")) {
                    expected = "张三";
                    given = form.get("filledName");
                } else if ("130".equals(form.get("id"))) {
                    expected = "picked";
                    given = "rc-plock".equals(form.get("requestCode")) ? "lockme"
                            : "rc-pnext".equals(form.get("requestCode")) ? "next"
                            : picks(NineDiagramEncryption.decrypt(form.get("bv"), form.get("requestCode")));
                } else if ("103".equals(form.get("id"))) {
                    // This branch has to stay ahead of the plain behavior check below. The
                    // nine-diagram's form also holds behavior and would otherwise be judged as a
                    // slide.
                    expected = "drawn";
                    given = drawnTrace(NineDiagramEncryption.decrypt(form.get("behavior"), form.get("requestCode")));
                } else if (form.containsKey("behavior")) {
                    // A slide counts when its trajectory's last sample reached the zone's end.
                    expected = "end";
                    // "rc-lock" forces a refusal. Otherwise slideEnd judges the slider's
                    // trajectory as sent, unsealed.
                    given = "rc-lock".equals(form.get("requestCode")) ? "lockme" : slideEnd(form.get("behavior"));
                } else if (form.containsKey("filledMobile")) {
                    // The bound-phone page must send the whole number: the shown "138****5600"
                    // with the typed 1234 in place of the stars.
                    expected = "13812345600";
                    given = form.get("filledMobile");
                }
                // If no code was issued yet or no branch set an expected value, expected stays
                // null and nothing is accepted.
                if (expected != null && expected.equals(given)) {
                    // For example, an accepted slide gives "resp-end" and an accepted image
                    // selection gives "resp-picked".
                    issuedResponseCode = "resp-" + expected;
                    answer = "{\"status\":1,\"data\":{\"response_code\":\"" + issuedResponseCode + "\"}}";
                } else if (form.containsKey("captchacode")) {
                    answer = "{\"status\":0,\"error\":{\"code\":121020,\"message\":\"图片验证码错误\"}}";
                } else if ("next".equals(given)) {
                    // "next" is answered with 121079 and a new request code, rc-pnext2, for the
                    // client to continue with.
                    answer = "{\"status\":0,\"error\":{\"code\":121079,\"message\":\"需要进一步验证\",\"requestCode\":\"rc-pnext2\"}}";
                } else if ("lockme".equals(given)) {
                    // "lockme" is answered with 121000, the refusal that ends the verification.
                    answer = "{\"status\":0,\"error\":{\"code\":121000,\"message\":\"尝试次数过多\"}}";
                } else {
                    // Every other mismatch gets 121060, whose message the wrong-code tests wait
                    // for.
                    answer = "{\"status\":0,\"error\":{\"code\":121060,\"message\":\"验证码错误\"}}";
                }
            } else {
                // Unknown paths still get a JSON error, so a client call to a wrong path fails
                // visibly instead of hanging.
                answer = "{\"status\":0,\"error\":{\"code\":404,\"message\":\"no such path\"}}";
            }
            // Every JSON answer goes out with HTTP 200. Success or failure is carried only by the
            // status field, and the known length gives a fixed-length body.
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The SDK's base URL carries the chosen port and ends with "/", so request paths are
        // appended to it.
        YodaPlugins.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        // The server URL is cleared before the server stops, and stop(0) does not wait for
        // exchanges still in progress.
        YodaPlugins.getInstance().setServerUrl(null);
        server.stop(0);
    }

    @Test
    public void smsVerificationReachesTheListenerWithTheServersResponseCode() {
        // The default groups open the SMS page.
        YodaConfirmActivity page = startVerification("rc-1");
        passSms(page, "rc-1");

        // The listener gets the request code the test started with and exactly the response code
        // the server issued.
        assertEquals("response rc-1 " + issuedResponseCode, events.get(0));
        // A successful verification closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void anAccountSignInRefusedForVerificationIsRetriedWithTheResponseCode() {
        // epassport's sign-in answers a refusal that carries a request code through VerifyTransform
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A refusal carrying a request code is what VerifyTransform turns into a verification
        // before retrying the sign-in.
        ServerException refusal = new ServerException(2017, "需要验证");
        refusal.setRequestCode("rc-ep");
        refusal.setExtraInfo("{}");
        Throwable[] passedOn = new Throwable[1];
        // The retry callback receives the original parameters plus the verification's request and
        // response codes, and records them as one "retry" event. The subscriber's error handler
        // keeps whatever error the transformed observable emits.
        VerifyTransform.transformError(caller, refusal, new HashMap<>(), retry -> events.add("retry " + retry.get("requestCode") + " " + retry.get("responseCode")))
                .subscribe(answer -> { }, error -> passedOn[0] = error);
        // VerifyTransform starts the verify page from the caller activity, so it is opened from
        // there like any other verification.
        passSms(openVerifyPage(caller), "rc-ep");

        // After the retry, the observable still passes on the very same refusal object as its
        // error.
        assertSame(refusal, passedOn[0]);
        // The only recorded event is the retry, because no recorder listener is involved on this
        // path.
        assertEquals(Collections.singletonList("retry rc-ep " + issuedResponseCode), events);
    }

    /**
     * Expects an SMS page. It waits first for the server to issue the code and then for one more
     * event than were there before verify was clicked, so it works even when events already holds
     * entries.
     */
    private void passSms(YodaConfirmActivity page, String requestCode) {
        EditText phone = page.findViewById(R.id.yoda_sms_voice_editText_phone);
        phone.setText("13800000000");
        TextView send = page.findViewById(R.id.yoda_sms_voice_btn_send_code);
        // The send button is enabled only once a phone number has been entered.
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> codes.containsKey(requestCode));

        EditText code = page.findViewById(R.id.yoda_sms_voice_editText_code);
        code.setText(codes.get(requestCode));
        int before = events.size();
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(() -> events.size() > before);
    }

    @Test
    public void switchingToTheVoicePagePassesWithTheCodeCalledIn() {
        // Two groups let the SMS page offer a switch to the other one, the voice page.
        groups = "[[4],[40]]";
        YodaConfirmActivity page = startVerification("rc-5");
        page.findViewById(R.id.yoda_sms_voice_choose_other_type).performClick();
        // Idling the main looper commits the fragment transaction, so the voice fragment is
        // resumed before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("voice").isResumed());

        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800000000");
        page.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending a voice code first asks for confirmation in a dialog, and clickText presses its
        // button by its label.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "现在接听");
        // The voice code comes from the generic info branch and reaches the server as voicecode.
        waitFor(() -> codes.containsKey("rc-5"));

        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).setText(codes.get("rc-5"));
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-5 " + issuedResponseCode, events.get(0));
    }

    @Test
    public void thePasswordPageSendsTheSixTypedDigits() {
        // This group opens the six-digit password page.
        groups = "[[18]]";
        YodaConfirmActivity page = startVerification("rc-6");
        View input = page.findViewById(R.id.yoda_pwd_textInputView);
        View next = page.findViewById(R.id.yoda_pwd_btn_next);
        for (char digit : PASSWORD.toCharArray()) {
            // Next stays disabled until the sixth digit is in.
            assertFalse(next.isEnabled());
            // Digit keycodes are consecutive, so '3' maps to KEYCODE_0 + 3, which is KEYCODE_3.
            int key = android.view.KeyEvent.KEYCODE_0 + (digit - '0');
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After six digits and an idle, next is enabled, and the digits are sent as payhash
        // exactly as typed.
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-6 " + issuedResponseCode, events.get(0));
    }

    @Test
    public void theBoundPhonePageAsksForTheHiddenDigitsOnly() {
        groups = "[[87]]";
        YodaConfirmActivity page = startVerification("rc-7");
        TextInputView input = page.findViewById(R.id.yoda_cp_textInputView);
        // The prompt has arrived once the masked number starting with "138" is in the input.
        waitFor(() -> input.getFullStr().startsWith("138"));
        View next = page.findViewById(R.id.yoda_cPhone_btn_next);
        // Four digits fill the four hidden places. Only ACTION_DOWN is sent here, which is enough
        // for this input.
        for (char digit : "1234".toCharArray()) {
            assertFalse(next.isEnabled());
            int key = android.view.KeyEvent.KEYCODE_0 + (digit - '0');
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());
        // The full filled-in number goes to the server as filledMobile.
        next.performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-7 " + issuedResponseCode, events.get(0));
    }

    @Test
    public void theRealNamePageAsksForTheHiddenCharacter() {
        groups = "[[100]]";
        YodaConfirmActivity page = startVerification("rc-10");
        TextView message = page.findViewById(R.id.yoda_cn_textView2);
        // The prompt has arrived once its message is shown.
        waitFor(() -> "请补全姓名".contentEquals(message.getText()));
        View input = page.findViewById(R.id.yoda_cn_textSuccessInputView);
        View next = page.findViewById(R.id.yoda_cName_btn_next);
        assertFalse(next.isEnabled());
        // The character is committed as an input method would commit it, filling the masked place
        // in the name.
        input.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("张", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A single committed character completes the name and enables next.
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-10 " + issuedResponseCode, events.get(0));
    }

    @Test
    public void theRealNameCellTakesTheCharacterAfterTheCursorWasMovedRightAndBackspacePressed() {
        groups = "[[100]]";
        YodaConfirmActivity page = startVerification("rc-11");
        TextView message = page.findViewById(R.id.yoda_cn_textView2);
        waitFor(() -> "请补全姓名".contentEquals(message.getText()));
        View input = page.findViewById(R.id.yoda_cn_textSuccessInputView);
        // The cursor is moved right and backspace pressed before typing, and the cell must still
        // take the character afterwards.
        for (int key : new int[]{android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DEL}) {
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
        }
        input.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("张", 1);
        shadowOf(Looper.getMainLooper()).idle();
        View next = page.findViewById(R.id.yoda_cName_btn_next);
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-11 " + issuedResponseCode, events.get(0));
    }

    @Test
    public void aWrongCodeIsShownAndThePageStaysOpen() {
        YodaConfirmActivity page = startVerification("rc-2");
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800000000");
        page.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        waitFor(() -> codes.containsKey("rc-2"));

        EditText code = page.findViewById(R.id.yoda_sms_voice_editText_code);
        code.setText("wrong");
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        // The server's 121060 message appears as a toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code reports nothing to the listener, leaves the page open and clears the code
        // field for another try.
        assertTrue(events.isEmpty());
        assertFalse(page.isFinishing());
        assertEquals("", code.getText().toString());
    }

    @Test
    public void aCodeThatEndsTheVerificationReachesTheListenerAndClosesThePage() {
        YodaConfirmActivity page = startVerification("rc-8");
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800000000");
        page.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        waitFor(() -> codes.containsKey("rc-8"));
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).setText("lockme");
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(() -> !events.isEmpty());

        // That refusal reaches the listener as an error with its code and closes the page.
        assertEquals("error rc-8 121000", events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageDataTheServerRefusesOrAPageTheSdkLacksEndWithAnError() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Refused page data reports its error directly, and no verify page is started.
        YodaConfirm.getInstance(caller, recorder()).startConfirm("rc-gone");
        waitFor(() -> !events.isEmpty());
        assertEquals("error rc-gone 121044", events.get(0));
        assertEquals(null, shadowOf(caller).getNextStartedActivity());

        // A group number the SDK has no page for still opens the verify page.
        groups = "[[9999]]";
        // A second YodaConfirm with its own recorder writes into the same events list, so its call
        // is events.get(1).
        YodaConfirm.getInstance(caller, recorder()).startConfirm("rc-9");
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The page reports error code -1 and finishes itself.
        assertEquals("error rc-9 -1", events.get(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theImageCaptchaDialogChecksTheTypedCharacters() {
        // This group shows the image captcha dialog, and its picture request issues the code.
        groups = "[[1]]";
        YodaConfirmActivity page = startVerification("rc-c");
        waitFor(() -> codes.containsKey("rc-c"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText input = dialog.findViewById(R.id.yoda_captcha_input);
        View confirm = dialog.findViewById(R.id.yoda_captcha_right_btn);

        // With an empty input, confirm shows a toast and sends nothing.
        confirm.performClick();
        assertEquals(page.getString(R.string.yoda_captcha_is_null), ShadowToast.getTextOfLatestToast());

        // The server compares the code exactly, so passing with spaces around it shows the client
        // trims the input before sending.
        input.setText(" " + codes.get("rc-c") + " ");
        confirm.performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-c " + issuedResponseCode, events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aWrongCaptchaBringsANewImageAndCancellingTellsTheCaller() {
        groups = "[[1]]";
        YodaConfirmActivity page = startVerification("rc-d");
        waitFor(() -> codes.containsKey("rc-d"));
        String first = codes.get("rc-d");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.yoda_captcha_input)).setText(first + "x");
        dialog.findViewById(R.id.yoda_captcha_right_btn).performClick();
        // The wrong answer made the dialog fetch a new picture, which replaced the code in codes.
        waitFor(() -> !first.equals(codes.get("rc-d")));
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        // After the failure the confirm button is enabled again for the next try.
        assertTrue(dialog.findViewById(R.id.yoda_captcha_right_btn).isEnabled());

        // The left button cancels, which reaches the listener as a cancel and closes the page.
        dialog.findViewById(R.id.yoda_captcha_left_btn).performClick();
        assertEquals("cancel rc-d", events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBirthdayPageSendsTheEightDigitsTyped() {
        groups = "[[89]]";
        YodaConfirmActivity page = startVerification("rc-b");
        EditText input = page.findViewById(R.id.yoda_completebirthday_editText);
        View next = page.findViewById(R.id.yoda_completebirthday_verify_next);
        // Seven digits leave next disabled, and the eighth enables it.
        input.setText("1990010");
        assertFalse(next.isEnabled());
        input.setText("19900101");
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-b " + issuedResponseCode, events.get(0));
    }

    @Test
    public void theIdCardPageNamesTheUserAndSendsTheLastSixOnceTyped() {
        groups = "[[110]]";
        YodaConfirmActivity page = startVerification("rc-i");
        // The tips text names the user from the prompt once it has arrived.
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_complete_id_tips)).getText().toString().contains("张三"));
        // Typing the six digits submits on its own, with no button pressed.
        type(page.findViewById(R.id.text_input_enter_id), "246810");
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-i " + issuedResponseCode, events.get(0));
    }

    @Test
    public void theBankCardPageShowsTheCardAndSendsTheLastSixOnceTyped() {
        groups = "[[111]]";
        YodaConfirmActivity page = startVerification("rc-k");
        waitFor(() -> ((TextView) page.findViewById(R.id.yoda_bank_card_number)).getText().length() > 0);
        // "62250000" is shown as "6225 0000 ", in groups of four digits, each followed by a space.
        assertEquals("6225 0000 ", ((TextView) page.findViewById(R.id.yoda_bank_card_number)).getText().toString());
        type(page.findViewById(R.id.yoda_bank_card_input_text_view), "246810");
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-k " + issuedResponseCode, events.get(0));
    }

    @Test
    public void aBankCardRefusedForGoodTellsTheCallerOnce() {
        groups = "[[111]]";
        YodaConfirmActivity page = startVerification("rc-klock");
        waitFor(() -> ((TextView) page.findViewById(R.id.yoda_bank_card_number)).getText().length() > 0);
        type(page.findViewById(R.id.yoda_bank_card_input_text_view), "246810");
        waitFor(() -> !events.isEmpty());

        // The whole event list is compared, so a second report of the same refusal would fail this
        // test.
        assertEquals("[error rc-klock 121000]", events.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theMerchantTradeNumberPageShowsTheOrderAndSendsItsLastFour() {
        groups = "[[97]]";
        YodaConfirmActivity page = startVerification("rc-m");
        // The order content appears only once the prompt has arrived.
        waitFor(() -> page.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup).getVisibility() == View.VISIBLE);
        // The date and the remaining count are taken from the prompt's paydate and remaincount.
        assertEquals("支付时间：2026-12-01 10:00", ((TextView) page.findViewById(R.id.yoda_merchantTradeNumber_date)).getText().toString());
        assertEquals("换一组（还剩2次）", ((TextView) page.findViewById(R.id.yoda_merchantTradeNumber_refresh_textView)).getText().toString());
        type(page.findViewById(R.id.yoda_merchantTradeNumber_textInputView), "5678");
        // idleFor moves the looper's clock forward 100 ms and runs tasks posted with a delay,
        // which the plain idle() in waitFor never reaches.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-m " + issuedResponseCode, events.get(0));
    }

    @Test
    public void theSliderSendsTheDragOnlyOnceTheBlockReachesTheEnd() {
        // This group opens the slider dialog.
        groups = "[[71]]";
        YodaConfirmActivity page = startVerification("rc-s");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View track = dialog.findViewById(R.id.yoda_slider_track);
        View block = dialog.findViewById(R.id.yoda_slider_block);
        // The track has to be wider than the block for a partial drag to mean anything.
        assertTrue(track.getWidth() > block.getWidth());

        // A drag over a third of the track is refused on the device with a toast.
        drag(block, track.getWidth() / 3f);
        assertEquals(page.getString(R.string.yoda_slider_not_finished), ShadowToast.getTextOfLatestToast());
        // After a refused drag the block springs back to its start.
        assertEquals(0f, block.getTranslationX(), 0f);

        // A drag over the full track width is sent, and slideEnd accepts it.
        drag(block, track.getWidth());
        waitFor(() -> !events.isEmpty());
        assertEquals("response rc-s resp-end", events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSlideRefusedForGoodEndsTheVerificationOnceItsMessageIsClosed() {
        groups = "[[71]]";
        YodaConfirmActivity page = startVerification("rc-lock");
        // The slider dialog is kept so the test can tell when a different dialog replaces it.
        android.app.Dialog slider = ShadowDialog.getLatestDialog();
        View track = slider.findViewById(R.id.yoda_slider_track);
        drag(slider.findViewById(R.id.yoda_slider_block), track.getWidth());
        // The refusal is shown in a new dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != slider);
        android.app.Dialog message = ShadowDialog.getLatestDialog();
        // The listener is not told while that message is open.
        assertTrue(events.isEmpty());

        // Dismissing the message reports the refusal and closes the page.
        message.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error rc-lock 121000", events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNineDiagramPutsThePictureTogetherFromItsHintAndSendsTheSealedTrace() {
        groups = "[[103]]";
        YodaConfirmActivity page = startVerification("rc-n");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The caption prefix is filled once the prompt arrives.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.yoda_ninediagram_caption_prefix)).length() > 0);
        // The postfix is the part of the prompt's message after the stars.
        assertEquals("连线", ((TextView) dialog.findViewById(R.id.yoda_ninediagram_caption_postfix)).getText().toString());
        TouchView picture = dialog.findViewById(R.id.yoda_ninediagram_image);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        // stripsImage has blue in rows 0–19 and red in rows 20–39. Red at y 5 and blue at y 35
        // show the hint put the bottom strip back on top.
        assertEquals(android.graphics.Color.RED, shown.getPixel(5, 5));
        assertEquals(android.graphics.Color.BLUE, shown.getPixel(5, 35));

        // Twelve moves plus the down and up give the server at least the ten points drawnTrace
        // requires.
        draw(picture, 12);
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-n resp-drawn", events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNineDiagramLineOfTooFewPointsIsNotSentAndMayBeDrawnAgain() {
        groups = "[[103]]";
        startVerification("rc-n2");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TouchView picture = dialog.findViewById(R.id.yoda_ninediagram_image);
        waitFor(() -> picture.getDrawable() != null);

        // Only three moves are made, and the client refuses the line before sending it.
        draw(picture, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yoda_ninediagram_pease_moveslow),
                ShadowToast.getTextOfLatestToast());
        // Touch is switched off for a while after the refusal.
        assertFalse(picture.isTouchable());
        // After 1500 ms of looper time the picture takes touches again, and nothing has reached
        // the listener.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(picture.isTouchable());
        assertTrue(events.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theImageSelectionPutsThePictureTogetherAndSendsTheSealedPicks() {
        groups = "[[130]]";
        YodaConfirmActivity page = startVerification("rc-p");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The title from the prompt shows once the picture data has arrived.
        waitFor(() -> "请依次点击".contentEquals(((TextView) dialog.findViewById(R.id.tv_title)).getText()));
        ImageView picture = dialog.findViewById(R.id.imgv_pick);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(android.graphics.Color.RED, shown.getPixel(5, 5));
        assertEquals(android.graphics.Color.BLUE, shown.getPixel(5, 35));

        View picks = dialog.findViewById(R.id.img_pick_touchable_view);
        // The first tap is only one of the two picks asked for, so nothing is sent yet.
        tap(picks, 10, 20);
        assertTrue(events.isEmpty());
        // The second tap completes the picks. Both x values are below 100, so picks answers
        // "picked".
        tap(picks, 30, 40);
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-p resp-picked", events.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTwoFingerTouchThatWasCancelledLeavesTheNextTapsPicking() {
        groups = "[[130]]";
        startVerification("rc-p3");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> infoRequests == 1);
        View picks = dialog.findViewById(R.id.img_pick_touchable_view);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_POINTER_DOWN,
                android.view.MotionEvent.ACTION_CANCEL}) {
            // A down, a second finger's down and a cancel, all at one point and time, form a touch
            // gesture that never finished.
            picks.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 10, 20, 0));
        }
        // Two ordinary taps after the cancelled gesture must still end in accepted picks.
        tap(picks, 10, 20);
        tap(picks, 30, 40);
        waitFor(() -> !events.isEmpty());

        assertEquals("response rc-p3 resp-picked", events.get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMissedImageSelectionShowsTheServersMessageAndBringsANewPicture() {
        groups = "[[130]]";
        YodaConfirmActivity page = startVerification("rc-p2");
        // Both picks at x 150 are not below 100, so the server answers 121060.
        View dialog = pickTwice(150, 150);
        TextView state = dialog.findViewById(R.id.tv_verify_states);
        waitFor(() -> "验证码错误".contentEquals(state.getText()));
        // The server's message is shown in the dialog, but no new picture has been fetched yet.
        assertEquals(1, infoRequests);

        // One second of looper time later, the dialog asks for a second picture and stays open
        // without telling the listener.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        waitFor(() -> infoRequests == 2);
        assertTrue(events.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageSelectionRefusedForGoodTellsTheCallerOnceItsMessageHasShown() {
        groups = "[[130]]";
        YodaConfirmActivity page = startVerification("rc-plock");
        // "rc-plock" makes the server refuse for good whatever was picked.
        View dialog = pickTwice(10, 30);
        TextView state = dialog.findViewById(R.id.tv_verify_states);
        waitFor(() -> "尝试次数过多".contentEquals(state.getText()));
        // The message shows first, and the listener is not told yet.
        assertTrue(events.isEmpty());

        // A second later the refusal reaches the listener and the page closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals("error rc-plock 121000", events.get(0));
        assertTrue(page.isFinishing());
        // No new picture is fetched after a refusal for good.
        assertEquals(1, infoRequests);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageSelectionAnsweredWithANewRequestCodeHandsTheCallerOnToThatVerification() {
        groups = "[[130]]";
        YodaConfirmActivity page = startVerification("rc-pnext");
        pickTwice(10, 30);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            // the hand-off waits a second, with the error shown, before it starts
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // The new verification is started through the application context, so its intent is
            // read from the application's shadow.
            return shadowOf(app).peekNextStartedActivity() != null;
        });

        Intent next = shadowOf(app).getNextStartedActivity();
        // The next verification carries the request code from the server's 121079 answer.
        assertEquals("rc-pnext2", next.getStringExtra("request_code"));
        assertTrue(page.isFinishing());
        // groups is set back to the default before the next page is built, so any page data it
        // loads lists a page this test can open.
        groups = "[[4]]";
        YodaConfirmActivity nextPage = Robolectric.buildActivity(YodaConfirmActivity.class, next).setup().get();
        // Backing out of the next page cancels it under the new request code, and the original
        // listener hears that cancel.
        nextPage.onBackPressed();
        assertEquals("[cancel rc-pnext2]", events.toString());
    }

    /** Two picks, at the given x, on the image-selection dialog once its first picture came. */
    private View pickTwice(float x1, float x2) {
        // Waits for the first picture to be served, then taps at y 20 and y 40.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> infoRequests == 1);
        View picks = dialog.findViewById(R.id.img_pick_touchable_view);
        tap(picks, x1, 20);
        tap(picks, x2, 40);
        return dialog;
    }

    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // The down and the up share one downTime and are 80 ms apart, which makes a short tap at
        // one point.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs what the tap posted to the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "picked" when the opened behaviour holds two picks, both in the picture's left half (x below 100). */
    private static String picks(String behavior) {
        try {
            // Each entry of trajectory.point1 is an array whose first value is the pick's x.
            org.json.JSONArray points = new org.json.JSONObject(behavior).getJSONObject("trajectory").getJSONArray("point1");
            // Exactly two picks are required, and every pick must also lie left of 100.
            boolean left = points.length() == 2;
            for (int i = 0; i < points.length(); i++) {
                left &= points.getJSONArray(i).getDouble(0) < 100;
            }
            return left ? "picked" : "missed";
        } catch (org.json.JSONException | NullPointerException e) {
            return "broken";
        }
    }

    /** A line of the given number of moves across the nine-diagram's picture. */
    private static void draw(View picture, int moves) {
        // The line starts with a down at (10,10). Move i lands at (10 + 10i, 10 + 5i), 20i ms
        // later, so 12 moves end at (130,70), where the up also falls 300 ms after the start.
        long start = android.os.SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= moves; i++) {
            picture.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 20 * i,
                    android.view.MotionEvent.ACTION_MOVE, 10 + 10 * i, 10 + 5 * i, 0));
        }
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 300, android.view.MotionEvent.ACTION_UP, 130, 70, 0));
    }

    /** A 40 x 40 PNG, Base64: the blue strip above the red one. */
    private static String stripsImage() throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // The top 20 rows are blue and the bottom 20 red. The server sends the picture
                // Base64-encoded inside the JSON items array.
                image.setRGB(x, y, y < 20 ? 0x0000FF : 0xFF0000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** "drawn" when the opened trace holds a drawn line of ten points or more. */
    private static String drawnTrace(String trace) {
        try {
            // The points are those of the first entry of the opened trace's trajectory.
            org.json.JSONArray points = new org.json.JSONObject(trace).getJSONArray("trajectory")
                    .getJSONObject(0).getJSONArray("point");
            // draw(picture, 12) produces enough points, while draw(picture, 3) is refused on the
            // device and never reaches this check.
            return points.length() >= 10 ? "drawn" : "short";
        } catch (org.json.JSONException | NullPointerException e) {
            return "broken";
        }
    }

    /**
     * A drag is a down at (5,5), four moves at quarter steps of the distance 50 ms apart, and an
     * up at 5 + distance after 250 ms. For a distance of 300, the moves land at x 80, 155, 230 and
     * 305.
     */
    private static void drag(View block, float distance) {
        long start = android.os.SystemClock.uptimeMillis();
        block.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 1; i <= 4; i++) {
            block.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 50 * i,
                    android.view.MotionEvent.ACTION_MOVE, 5 + distance * i / 4, 5, 0));
        }
        block.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 250, android.view.MotionEvent.ACTION_UP, 5 + distance, 5, 0));
        // Idling lets the slider handle the release, either by showing its toast and springing
        // back or by sending the drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String slideEnd(String behavior) {
        try {
            org.json.JSONObject root = new org.json.JSONObject(behavior);
            // The zone width is the first value of env.zone.
            double zone = root.getJSONObject("env").getJSONArray("zone").getDouble(0);
            org.json.JSONArray points = root.getJSONArray("trajectory").getJSONObject(0).getJSONArray("point");
            double last = points.getJSONArray(points.length() - 1).getDouble(0);
            // The slide counts when the last sample's x is past half the zone. With a zone of 300,
            // a last x of 305 gives "end" and 105 gives "short".
            return last > zone / 2 ? "end" : "short";
        } catch (org.json.JSONException e) {
            // Only JSON errors are turned into "broken".
            return "broken";
        }
    }

    /**
     * Each digit is sent as a key down and a key up. Only '0' to '9' map to digit keycodes.
     */
    private static void type(View input, String digits) {
        for (char digit : digits.toCharArray()) {
            int key = android.view.KeyEvent.KEYCODE_0 + (digit - '0');
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void leavingThePageCancelsTheVerification() {
        YodaConfirmActivity page = startVerification("rc-3");
        // Backing out of the page reports a cancel under the page's request code.
        page.onBackPressed();
        assertEquals("cancel rc-3", events.get(0));
    }

    @Test
    public void anInterceptedVerificationRunsThroughTheLinkAndItsReceiver() {
        YodaResponseListener listener = recorder();
        Application app = RuntimeEnvironment.getApplication();
        // interceptConfirm returns true and starts a link activity from the application context,
        // in place of a direct YodaConfirm call.
        assertTrue(YodaConfirm.interceptConfirm(app, "rc-4", listener));
        Intent link = shadowOf(app).getNextStartedActivity();
        // The link uses the yoda scheme and carries the request code as a query parameter.
        assertEquals("yoda", link.getData().getScheme());
        assertEquals("rc-4", link.getData().getQueryParameter("requestCode"));
        // the manifest hands the link to the router
        assertEquals(YodaRouterTransparentActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // The router activity is built from the link itself and starts the verify page on its own
        // once the page data has come back.
        YodaRouterTransparentActivity router = Robolectric.buildActivity(YodaRouterTransparentActivity.class, link).setup().get();
        waitFor(() -> shadowOf(router).peekNextStartedActivity() != null);
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800000000");
        page.findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        waitFor(() -> codes.containsKey("rc-4"));
        ((EditText) page.findViewById(R.id.yoda_sms_voice_editText_code)).setText(codes.get("rc-4"));
        page.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(() -> !events.isEmpty());

        // the response code came back through the scheme receiver's broadcast
        assertEquals("response rc-4 " + issuedResponseCode, events.get(0));
        // The router finishes once the verification has ended.
        assertTrue(router.isFinishing());
    }

    /**
     * Starts a verification from a fresh caller activity with a recorder, then opens the page the
     * SDK started.
     */
    private YodaConfirmActivity startVerification(String requestCode) {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // startConfirm fetches the page data first, so the verify page is started only once the
        // server has answered.
        YodaConfirm.getInstance(caller, recorder()).startConfirm(requestCode);
        return openVerifyPage(caller);
    }

    private YodaConfirmActivity openVerifyPage(FragmentActivity caller) {
        // An event also ends the wait, so refused page data fails at the assertion below instead
        // of at the timeout.
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null || !events.isEmpty());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The failure message lists the events, which show any error reported instead of a page.
        assertNotNull("the verify page was not opened: " + events, intent);
        // Robolectric does not start the page from the intent, so the test builds and runs it
        // itself.
        ActivityController<YodaConfirmActivity> controller = Robolectric.buildActivity(YodaConfirmActivity.class, intent);
        YodaConfirmActivity page = controller.setup().get();
        // Idling runs the work the page posted during setup, such as showing its fragment or
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private YodaResponseListener recorder() {
        // Each listener call becomes one string in events, in the order the calls arrive.
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(String code, String response) {
                events.add("response " + code + " " + response);
            }

            @Override
            public void onCancel(String code) {
                events.add("cancel " + code);
            }

            @Override
            public void onError(String code, Error error) {
                // Only the error's code is recorded, so tests can match it against the server's
                // error codes.
                events.add("error " + code + " " + error.code);
            }
        };
    }

    /**
     * Polls the condition for up to 10 seconds and fails with "timed out" after that.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the main-looper tasks that network callbacks posted.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives the server thread and the SDK's background threads time to make
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle after the condition holds runs whatever its change posted, such as listener
        // calls or page closing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth first and clicks every TextView whose text equals the given
     * text, not just the first one found.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static byte[] captchaImage() throws java.io.IOException {
        // The pixels are never set, so the picture is a plain black 80 × 30 PNG. Its content does
        // not matter, because tests read the code from codes.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A form-encoded request body, as the verification SDK and the other clients the test servers answer send it. */
    public static Map<String, String> readForm(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads the body in 4096-byte chunks until read gives no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        // Pairs are split on "&" and then at their first "=". An empty body gives an empty map,
        // and a pair with no "=", such as "b" in "a=1&b", is skipped.
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            // A pair with an empty name, such as "=x", is skipped as well.
            if (eq > 0) {
                // URLDecoder turns "+" into a space and %XX sequences into UTF-8 characters. A
                // repeated name keeps its last value.
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
