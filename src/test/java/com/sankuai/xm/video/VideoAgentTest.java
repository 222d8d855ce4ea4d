/*
 * The first test points the video agent at a folder, starts a recording with a callback that logs
 * each outcome, and checks that the started intent targets RecordVideoActivity with a .mp4 path in
 * that folder. It then builds that activity from the intent and expects a toast with the camera
 * init error. Tapping return must report exactly one cancel and finish the activity. The second
 * test serves a body with no declared length from a loopback server and expects VideoLoader to
 * store it whole as clip.mp4 in a temporary folder, handing that path to onSuccess.
 */
package com.sankuai.xm.video;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a video through the video agent: the record screen opens with a new file in the
 * agent's folder; with no camera on the host it says so, and leaving it tells the caller the
 * recording was cancelled. A video the server sends without a length is downloaded whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAgentTest {

    @Test
    public void recordScreenOpensWithANewFileAndReportsCancelOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> outcomes = new ArrayList<>();
        // This folder is the prefix that the generated file path must start with below.
        VideoAgent.getInstance().setVideoDir("/tmp/im-videos");

        VideoAgent.getInstance().startRecordVideo(app, new RecordCallback() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                outcomes.add("success");
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onFailure(int error, String message) {
                outcomes.add("failure " + error);
            }
        });

        // The recording screen is started from the application passed in, so the application's
        // shadow records it as the next started intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra(RecordVideoActivity.VIDEO_PATH_EXTRA);
        // Passing path as the message shows the actual generated path if the prefix or suffix
        // check fails.
        assertTrue(path, path.startsWith("/tmp/im-videos/") && path.endsWith(".mp4"));

        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class, started).setup();
        RecordVideoActivity activity = controller.get();
        // Setting the activity up must raise a toast with the camera init error text.
        assertEquals(app.getString(R.string.xm_sdk_video_camera_init_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.videolib_tv_video_record_return).performClick();

        // A single outcome means the return tap reported cancel once and neither success nor
        // failure ran.
        assertEquals(1, outcomes.size());
        assertEquals("cancel", outcomes.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoSentWithoutALengthIsDownloaded() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v/clip", exchange -> {
            exchange.sendResponseHeaders(200, 0); // no length: the body is sent in chunks
            exchange.getResponseBody().write("video bytes".getBytes());
            exchange.close();
        });
        server.start();
        // The one-slot queue takes whichever callback fires first. poll waits up to ten seconds
        // and yields null on timeout, which fails the path check.
        final BlockingQueue<String> outcome = new ArrayBlockingQueue<>(1);
        File dir = Files.createTempDirectory("videos").toFile();
        try {
            new VideoLoader().downloadVideo("http://127.0.0.1:" + server.getAddress().getPort() + "/v/clip", dir.getPath(), new DownloadCallback() {
                @Override
                public void onSuccess(int error, String path) {
                    outcome.add(path);
                }

                @Override
                public void onFailure(int error, String message) {
                    outcome.add("failure " + message);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
            String path = outcome.poll(10, TimeUnit.SECONDS);
            // The expected file is the URL's last path segment with .mp4 added, placed in the
            // folder passed to downloadVideo.
            assertEquals(new File(dir, "clip.mp4").getPath(), path);
            // Comparing the stored content with the exact text sent proves the chunked body was
            // read to its end.
            assertEquals("video bytes", new String(Files.readAllBytes(new File(path).toPath())));
        } finally {
            // The finally block stops the server even when an assert fails.
            server.stop(0);
        }
    }
}
