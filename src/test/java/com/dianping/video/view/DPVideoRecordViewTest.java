package com.dianping.video.view;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/**
 * The record view's GL queue: a setting made before the camera gives a preview size waits for the
 * video processor, one frame at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DPVideoRecordViewTest {

    @Test
    public void aSettingWaitingForTheProcessorLetsTheFrameFinish() throws Exception {
        final DPVideoCodecRecordView view = new DPVideoCodecRecordView(RuntimeEnvironment.getApplication(), "default");
        view.onSurfaceCreated(null, null);
        view.setFilterIndex(1);

        Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                view.onDrawFrame(null);
            }
        });
        glThread.setDaemon(true);
        glThread.start();
        glThread.join(5000);
        assertFalse(glThread.isAlive());
    }
}
