/*
 * Boots just enough of the platform for the audio bundle to run, then calls the module's
 * newTaskArrived and checks what reaches the player. SaContext and BundlePlatform are set up
 * first, and the audio activator is started so its service exists when the module reaches for it.
 * The test then polls Robolectric's record of started services until the play intent appears, and
 * checks the action extra and the sound it carries. Stopping the bundle in finally ends the
 * activator even when an assertion fails.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.audio.AudioBundleActivator;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.audio.model.ResourceSound;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's new-task sound ("play" module): the audio service's player is asked to queue the app's
 * mission_alert tone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayMRNModuleTest {

    @Test
    public void newTaskArrivedQueuesTheMissionAlertTone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        AudioBundleActivator audio = new AudioBundleActivator();
        // Started with a null argument, since only the side effects of starting the bundle are
        // needed here.
        audio.startBundle(null);
        try {
            new PlayMRNModule(new ReactApplicationContext(app)).newTaskArrived();
            Intent play = null;
            // Polls up to 250 times, 20 ms apart, so about five seconds at most: each round runs
            // the queued main-looper tasks and then asks for a started service, and the loop stops
            // at the first intent found.
            for (int i = 0; i < 250 && play == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                play = shadowOf(app).getNextStartedService();
            }
            assertNotNull("nothing played", play);
            // The default of -1 makes a missing action extra fail the check instead of matching by
            // chance.
            assertEquals(1, play.getIntExtra("Key_Action", -1));
            // ResourceSound is compared with equals, so both the raw resource and a default-built
            // AudioExtInfo must match.
            assertEquals(new ResourceSound(R.raw.mission_alert, new AudioExtInfo.Builder().build()), play.getParcelableExtra("Key_Sound"));
        } finally {
            audio.stopBundle();
        }
    }
}
