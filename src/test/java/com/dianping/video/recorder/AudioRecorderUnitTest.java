/*
 * Starts audio capture and stops it immediately, then waits for the status listener to report the
 * stop. This checks that a stop issued while recording is still starting still ends the capture.
 */
package com.dianping.video.recorder;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.video.model.AudioPcmDataQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecorderUnitTest {

    @Test
    public void aStopRightAfterStartEndsTheCapture() throws InterruptedException {
        final AudioPcmDataQueue queue = new AudioPcmDataQueue();
        AudioRecorderUnit unit = new AudioRecorderUnit(queue);
        final CountDownLatch stopped = new CountDownLatch(1);
        unit.setStatusListener(new AudioRecorderUnit.OnAudioRecorderStatusListener() {
            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onQueueOverflow() {
                // Clearing the queue on overflow keeps it from filling while nothing consumes the
                // captured data.
                queue.clear();
            }

            @Override
            public void onRecordStopped() {
                stopped.countDown();
            }

            @Override
            public void onError(String msg) {
            }
        });

        unit.startRecording("video-record");
        // stopRecording comes straight after startRecording, before any onRecordStarted callback
        // has been awaited.
        unit.stopRecording();
        try {
            // onRecordStopped must arrive within five seconds, or the test fails.
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
        } finally {
            // The second stop runs even when the wait times out, so a capture still running does
            // not outlive the test.
            unit.stopRecording();
        }
    }
}
