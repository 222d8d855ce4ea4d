/*
 * Drives the SDK's history, voiceprint and face pages end to end through the confirm flow, against
 * an HTTP server on the loopback address. setUp starts the server, whose single handler answers by
 * URL path and request code, and points the SDK at it; each test then registers a page for its
 * verify type, starts verification from a bare caller activity and plays the user's part. The
 * handler records every answer it receives in answers, and the caller's listener logs each outcome
 * as a line in events, so tests assert on both lists. waitFor pumps the main looper while the
 * SDK's background requests run.
 */
package com.meituan.android.yoda;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.HistoryBoughtFragment;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.widget.view.CameraSurfacePreview;
import com.meituan.android.yoda.xxtea.TraceEncryption;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history, voiceprint and face pages in the confirm flow, against a verification server on this
 * machine: a history page lists the server's items, the ticked ones are sent, a wrong answer brings
 * a new list and the right one reaches the caller's listener; the voiceprint page records the user
 * reading its text and sends the recording. No verify type in the SDK names these pages, so the
 * test hands the page table the type its server gives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class YodaRiskPagesTest {

    /**
     * Bound to port 0 in setUp, so the system picks a free port, which is then handed to the SDK
     * as its server URL.
     */
    private HttpServer server;
    /**
     * Each listener callback, as "response <code> <response>", "cancel <code>" or "error <code>
     * <error code>"; tests wait for it to become non-empty.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every value the server received on a verify call, in arrival order; its size also decides
     * whether the server accepts a voice or face answer.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Counts only the item-list replies, and numbers their item ids: the first list holds a1 and
     * b1, the second a2 and b2.
     */
    private int infoRequests;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Request bodies are read as forms; every branch below keys on the requestCode field
            // or on which answer field is present.
            Map<String, String> form = YodaConfirmTest.readForm(exchange.getRequestBody());
            String answer;
            if (path.endsWith("/page_data")) {
                // The page data names the verify type as the request code without its first three
                // characters, so "rc-9001" yields the group [[9001]], which is the type
                // registerPage gives that test's page.
                answer = "{\"status\":1,\"data\":{\"action\":\"history\",\"verifyGroups\":[[" + form.get("requestCode").substring(3) + "]]}}";
            } else if (path.endsWith("/history/info") && form.get("requestCode").compareTo("rc-9004") >= 0) {
                // The face pages' prompt: the action asked for and the detector's key, sealed with the request code.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"specified\":1,\"livenessAction\":\"1\",\"imageSecretKey\":\""
                        + TraceEncryption.encrypt("{\"edk\":\"ZWRr\",\"dk\":\"ZGs=\"}", form.get("requestCode")) + "\"}}}";
            } else if (path.endsWith("/history/info") && !form.get("requestCode").equals("rc-9003")) {
                // Only codes below "rc-9004" other than "rc-9003" reach this branch. The branch
                // above catches the face codes by plain string order, which holds because all the
                // codes have the same length.
                infoRequests++;
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"message\":\"请选择\",\"items\":["
                        + "{\"id\":\"a" + infoRequests + "\",\"name\":\"甲\"},{\"id\":\"b" + infoRequests + "\",\"name\":\"乙\"}]}}}";
            } else if (path.endsWith("/history/info") && form.get("requestCode").equals("rc-9003")) {
                // The voiceprint page shows this message as its tips and again as the text to
                // read.
                answer = "{\"status\":1,\"data\":{\"prompt\":{\"message\":\"3 1 4 1\"}}}";
            } else if (path.endsWith("/history/verify") && form.containsKey("voice")) {
                answers.add(form.get("voice"));
                // The first voice answer is refused with code 121060, and every later one is
                // accepted. Because answers is shared, this counts all answers in the test, not
                // just voice ones.
                answer = answers.size() > 1 ? "{\"status\":1,\"data\":{\"response_code\":\"resp-voice\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121060,\"message\":\"声纹不符\"}}";
            } else if (path.endsWith("/history/verify") && form.containsKey("faceImage")) {
                // As with voice, the first face answer fails and any later one passes; rc-9007's
                // refusal is the error code its test expects the listener to receive.
                answers.add(form.get("faceImage"));
                // rc-9006's first answer is lost: a reply without its response code.
                answer = answers.size() > 1 ? "{\"status\":1,\"data\":{\"response_code\":\"resp-face\"}}"
                        : form.get("requestCode").equals("rc-9006") ? "{\"status\":1,\"data\":{}}"
                        : "{\"status\":0,\"error\":{\"code\":121060,\"message\":\"人脸不符\"}}";
            } else if (path.endsWith("/history/verify")) {
                // The bought page sends its choice as purchaseddeal and the address page as
                // geolocation.
                String given = form.containsKey("purchaseddeal") ? form.get("purchaseddeal") : form.get("geolocation");
                answers.add(given);
                // Any id beginning with "b" is right, so a1 is refused and b2 returns "resp-b2".
                answer = given.startsWith("b") ? "{\"status\":1,\"data\":{\"response_code\":\"resp-" + given + "\"}}"
                        : "{\"status\":0,\"error\":{\"code\":121060,\"message\":\"选择错误\"}}";
            } else {
                // Any other path gets a failure body, so an unexpected call shows up as an SDK
                // error rather than a hang.
                answer = "{\"status\":0,\"error\":{\"code\":404,\"message\":\"no such path\"}}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Every reply, failures included, is HTTP 200; success or failure is carried only by
            // the status field in the JSON.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Requires the trailing slash, since the SDK's paths are resolved against this base.
        YodaPlugins.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        // Removes the audio source provider that the voiceprint test installs, so later tests do
        // not inherit it.
        ShadowAudioRecord.clearSource();
        // Resets the SDK's global server URL so the next test's setUp can point it at its own
        // port.
        YodaPlugins.getInstance().setServerUrl(null);
        server.stop(0);
    }

    @Test
    public void boughtPageSendsTheTickedDealAndAWrongOneBringsANewList() {
        runHistoryPage(9001, HistoryBoughtFragment::new);
    }

    @Test
    public void addressPageSendsTheTickedAddressAndAWrongOneBringsANewList() {
        runHistoryPage(9002, HistoryAddressFragment::new);
    }

    @Test
    public void voiceprintPageSendsTheRecordingAndAFailedCheckGoesBackToTheTips() {
        // Type 9003 gets the tips reply, and its verify calls carry a voice field.
        registerPage(9003, VoicePrintVerifyFragment::new);
        // Each recording hears four bytes, then silence ends it.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        // Counts the recordings that have been given bytes, which lets the loop below tell when a
        // recording has actually captured sound.
        AtomicInteger heard = new AtomicInteger();
        // The map hands each new AudioRecord its own source, so every fresh recording hears the
        // four bytes once; a reused recorder would keep returning 0.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            private boolean spoken;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                if (spoken) {
                    return 0;
                }
                spoken = true;
                heard.incrementAndGet();
                System.arraycopy(new byte[]{1, 2, 3, 4}, 0, audioData, offsetInBytes, 4);
                return 4;
            }
        }));
        // The tips text must come from the server's info reply, which proves the page asked for
        // its prompt before showing the start button.
        YodaConfirmActivity activity = startVerification("rc-9003");
        waitFor(() -> activity.findViewById(R.id.btn_start_verify) != null);
        assertEquals("3 1 4 1", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        activity.findViewById(R.id.btn_start_verify).performClick();
        // The microphone is asked for first; once granted, the recording step opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting the permission on the shadow application alone is not enough: the page only
        // moves on when the activity's result callback reports it granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 1 4 1", ((TextView) activity.findViewById(R.id.yoda_voiceprint_read_text)).getText().toString());

        // Two rounds: the first is refused and sends the page back to its tips, and the second is
        // accepted.
        for (int attempt = 0; attempt < 2; attempt++) {
            activity.findViewById(R.id.yoda_voiceprint_record).performClick();
            // Copied into an effectively final local so the lambda can capture it; the first round
            // waits for one recording and the second for two.
            int recorded = attempt + 1;
            waitFor(() -> heard.get() >= recorded);
            // A second tap on the record button stops the recording, which triggers the upload.
            activity.findViewById(R.id.yoda_voiceprint_record).performClick();
            if (attempt == 0) {
                waitFor(() -> "声纹不符".equals(ShadowToast.getTextOfLatestToast()));
                // The first upload must carry the encoded four bytes, which shows the recorded
                // audio itself is what gets sent.
                assertEquals("AQIDBA==", answers.get(0));
                assertNotNull(activity.findViewById(R.id.btn_start_verify));
                // Starting again from the tips reopens the recording step without a fresh grant
                // prompt being answered here.
                activity.findViewById(R.id.btn_start_verify).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Only the second answer gets a response code, so the single event must be the success for
        // rc-9003.
        waitFor(() -> !events.isEmpty());
        assertEquals("AQIDBA==", answers.get(1));
        assertEquals("response rc-9003 resp-voice", events.get(0));
    }

    @Test
    public void anInterruptedMicrophoneRequestLeavesTheVoiceprintTipsOpen() {
        registerPage(9003, VoicePrintVerifyFragment::new);
        YodaConfirmActivity activity = startVerification("rc-9003");
        waitFor(() -> activity.findViewById(R.id.btn_start_verify) != null);
        activity.findViewById(R.id.btn_start_verify).performClick();
        // An interrupted request answers with no permissions and no results.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Lets the page handle the empty result before checking that it stayed on the tips.
        shadowOf(Looper.getMainLooper()).idle();
        // The tips remain, and the test expects no crash on the empty arrays.
        assertNotNull(activity.findViewById(R.id.btn_start_verify));
    }

    @Test
    public void facePageSendsTheCameraFrameAndARefusalShowsTheMessage() {
        // Type 9004 sorts at or after "rc-9004", so it gets the face prompt with its sealed key.
        runFacePage(9004, FaceDetectionLoginFragment::new);
    }

    @Test
    public void faceDetectionPageSendsTheCameraFrameAndARefusalShowsTheMessage() {
        runFacePage(9005, FaceDetectionFragment::new);
    }

    @Test
    public void faceDetectionPageSendsTheSameFrameAgainAfterALostUpload() {
        // For rc-9006 the server's first face reply succeeds but carries no response code; the
        // page has to treat that as a failed upload.
        registerPage(9006, FaceDetectionFragment::new);
        YodaConfirmActivity activity = startVerification("rc-9006");
        CameraSurfacePreview preview = activity.findViewById(R.id.yoda_face_preview);
        waitFor(() -> {
            // Advancing the main clock by 200 ms each pass gives the prompt's delayed steps time
            // to start the camera. Frames sent before then are ignored, so the loop keeps feeding
            // them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            preview.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
            return !answers.isEmpty();
        });
        // The upload failure must surface as the SDK's message dialog, not only as a progress
        // dialog closing.
        waitFor(YodaRiskPagesTest::commonDialogShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("图片上传失败，请重试", ((TextView) dialog.findViewById(R.id.yoda_common_dialog_message)).getText().toString());
        dialog.findViewById(R.id.yoda_common_dialog_positive).performClick();
        waitFor(() -> !events.isEmpty());
        // Retrying from the dialog must upload the same encoded image again rather than a new
        // capture.
        assertEquals(answers.get(0), answers.get(1));
        assertEquals("response rc-9006 resp-face", events.get(0));
    }

    @Test
    public void faceDetectionPageSendsTheFrameOnceTheNetworkIsBackAndLeavingARefusalHandsTheCallerTheError() {
        registerPage(9007, FaceDetectionFragment::new);
        YodaConfirmActivity activity = startVerification("rc-9007");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the page refuses to upload and shows a network message, so the
        // server must still see no answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CameraSurfacePreview preview = activity.findViewById(R.id.yoda_face_preview);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            preview.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
            return commonDialogShowing();
        });
        assertEquals("网络异常，请稍后重试", dialogMessage());
        assertTrue(answers.isEmpty());
        // The saved network info is restored before retrying, so the retry goes out and reaches
        // the server.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowDialog.getLatestDialog().findViewById(R.id.yoda_common_dialog_positive).performClick();
        // The retry is the first upload the server sees, so it gets the refusal.
        waitFor(() -> commonDialogShowing() && "人脸不符".equals(dialogMessage()));
        assertEquals(1, answers.size());
        // The negative button leaves the refusal; the listener must then receive the refusal's
        // error code, and the confirm activity must close.
        ShadowDialog.getLatestDialog().findViewById(R.id.yoda_common_dialog_negative).performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals("error rc-9007 121060", events.get(0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the message of the latest dialog; callers first make sure commonDialogShowing is true,
     * otherwise the lookup would fail.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yoda_common_dialog_message)).getText().toString();
    }

    /** The SDK's message dialog is up (not the progress dialog of a request still going). */
    private static boolean commonDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.yoda_common_dialog_message) != null;
    }

    private void runFacePage(int type, Supplier<Fragment> page) {
        registerPage(type, page);
        // Both face types use the same server script: the first frame is refused with a dialog,
        // and after its positive button the next frame is accepted.
        YodaConfirmActivity activity = startVerification("rc-" + type);
        CameraSurfacePreview preview = activity.findViewById(R.id.yoda_face_preview);
        for (int attempt = 0; attempt < 2; attempt++) {
            // Once the prompt has started the camera, its next frame (640x480 NV21) is the answer.
            int sent = attempt;
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 NV21 frame: a full
                // luminance plane plus half as much again for the interleaved chroma.
                preview.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
                return answers.size() > sent;
            });
            if (attempt == 0) {
                waitFor(YodaRiskPagesTest::commonDialogShowing);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals("人脸不符", ((TextView) dialog.findViewById(R.id.yoda_common_dialog_message)).getText().toString());
                assertNotNull(answers.get(0));
                // Retrying reopens the camera, and the next loop round feeds frames until the
                // second answer arrives.
                dialog.findViewById(R.id.yoda_common_dialog_positive).performClick();
            }
        }
        waitFor(() -> !events.isEmpty());
        // Exactly two uploads: one per round, with no frame sent twice.
        assertEquals(2, answers.size());
        assertEquals("response rc-" + type + " resp-face", events.get(0));
    }

    private void runHistoryPage(int type, Supplier<Fragment> page) {
        registerPage(type, page);
        YodaConfirmActivity activity = startVerification("rc-" + type);
        ViewGroup list = activity.findViewById(R.id.yoda_history_list);
        // The first info reply holds two items, so the list is ready once it has two rows.
        waitFor(() -> list.getChildCount() == 2);
        // Confirm stays disabled until an item is ticked.
        assertFalse(activity.findViewById(R.id.yoda_history_confirm).isEnabled());

        View firstList = list.getChildAt(0);
        // The first row is a1, which the server refuses.
        firstList.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.yoda_history_confirm).performClick();
        waitFor(() -> "选择错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("a1", answers.get(0));
        // Advancing the clock by one second lets the page run its delayed reload after the
        // refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(0) != firstList);
        // A second item list must have been fetched, so the rows now hold a2 and b2.
        assertEquals(2, infoRequests);

        // The second row is b2, the right answer, so the listener gets "resp-b2".
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.yoda_history_confirm).performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals("response rc-" + type + " resp-b2", events.get(0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Adds the page to the SDK's own page table under the given type, with a tag built from it;
     * create is called each time the flow needs a new instance.
     */
    private void registerPage(int type, Supplier<Fragment> page) {
        FragmentManager.getInstance().register(new ICreator<Fragment>() {
            @Override
            public String getTag() {
                return "history" + type;
            }

            @Override
            public int getType() {
                return type;
            }

            @Override
            public Fragment create() {
                return page.get();
            }
        });
    }

    private YodaConfirmActivity startVerification(String requestCode) {
        // A plain fragment activity stands in for the app's screen, since the confirm flow is
        // started from a caller activity.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YodaConfirm.getInstance(caller, new YodaResponseListener() {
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
                events.add("error " + code + " " + error.code);
            }
        }).startConfirm(requestCode);
        // Either the confirm activity was requested or the listener already heard back, for
        // example with an error from page_data; the assertion below reports the events in that
        // case.
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null || !events.isEmpty());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the verify page was not opened: " + events, intent);
        // Robolectric only records the started intent, so the test builds the confirm activity
        // from it itself.
        YodaConfirmActivity page = Robolectric.buildActivity(YodaConfirmActivity.class, intent).setup().get();
        // Flushes the work the page posted during setup so its first request is under way when the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void waitFor(BooleanSupplier condition) {
        // A ten-second limit: the condition often depends on the server thread and the SDK's
        // background requests, not just on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping between passes gives the background threads time to deliver replies,
                // whose callbacks the next idle then runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs any work posted just as the condition became true, such as view
        // updates after a reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
