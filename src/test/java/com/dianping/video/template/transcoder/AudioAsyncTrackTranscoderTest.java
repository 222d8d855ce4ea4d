/*
 * Runs the audio transcoder on a template built from one clip whose file does not exist. finish
 * must then throw the source error rather than return.
 */
package com.dianping.video.template.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dianping.video.model.MediaDataInfo;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.util.SimpleTemplateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioAsyncTrackTranscoderTest {

    @Test
    public void aMissingSourceEndsFinishWithItsError() {
        MediaDataInfo clip = new MediaDataInfo();
        // Nothing is written to this path, so opening the source fails.
        clip.path = "/no/such/clip.mp4";
        clip.endTime = 3000;
        AudioAsyncTrackTranscoder transcoder = new AudioAsyncTrackTranscoder(
                SimpleTemplateUtils.buildDefaultResolutionTemplate(Collections.singletonList(clip)));

        // run is called on the test thread, and the failure it hits surfaces from finish.
        transcoder.run();
        try {
            transcoder.finish();
            fail("finish() returned for a missing source");
        } catch (TemplateProcessException e) {
            // -20001 is the error code expected for an unreadable source.
            assertEquals(-20001, e.getErrorCode());
        }
        // release still runs after the failure.
        transcoder.release();
    }
}
