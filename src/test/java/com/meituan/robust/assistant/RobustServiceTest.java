/*
 * Starts the verify service through startVerifyService, then runs the service by hand with the
 * intent Robolectric captured, checking that only the run, not the start, writes the verify file
 * and ends the process.
 */
package com.meituan.robust.assistant;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * startVerifyService starts the manifest's verify service with the patch run's details; the service
 * runs the patch executor (a stand-in that finds no patch), marks the verify file and ends its process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RobustServiceTest {

    @Test
    public void theStartedServiceRunsThePatchMarksTheVerifyFileAndEndsItsProcess() {
        Application app = RuntimeEnvironment.getApplication();
        File verify = new File(PreVerifyUtils.PATCH_VERIFY_FILE);
        // The file is deleted first, so the later exists check can only pass if the service run
        // wrote it.
        verify.delete();

        RobustService.startVerifyService(app, "6.1.0", "test", 42L, "hash", "uuid-1", 1001);
        // Robolectric records the started intent instead of running the service, which is why the
        // service is built by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RobustService.class.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("PATCH_USER_ID", 0));
        assertFalse(verify.exists());

        // Creates the service and delivers the captured intent with flags 0 and start id 1.
        Robolectric.buildService(RobustService.class, started).create().startCommand(0, 1);
        assertTrue(verify.exists());
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
