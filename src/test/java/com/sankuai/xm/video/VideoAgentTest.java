package com.sankuai.xm.video;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a video through the video agent: the record screen opens with a new file in the
 * agent's folder; with no camera on the host it says so, and leaving it tells the caller the
 * recording was cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAgentTest {

    @Test
    public void recordScreenOpensWithANewFileAndReportsCancelOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> outcomes = new ArrayList<>();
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

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RecordVideoActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra(RecordVideoActivity.VIDEO_PATH_EXTRA);
        assertTrue(path, path.startsWith("/tmp/im-videos/") && path.endsWith(".mp4"));

        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class, started).setup();
        RecordVideoActivity activity = controller.get();
        assertEquals(app.getString(R.string.xm_sdk_video_camera_init_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.videolib_tv_video_record_return).performClick();

        assertEquals(1, outcomes.size());
        assertEquals("cancel", outcomes.get(0));
        assertTrue(activity.isFinishing());
    }
}
