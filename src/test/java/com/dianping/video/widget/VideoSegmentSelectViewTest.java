package com.dianping.video.widget;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The segment selector takes a video whose length is not known yet (0 ms) after its first layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSegmentSelectViewTest {

    @Test
    public void aVideoOfUnknownLengthDoesNotCrashTheView() {
        VideoSegmentSelectView view = new VideoSegmentSelectView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 400);

        view.setVideoPath("/sdcard/clip.mp4", 0, "token");
    }
}
