/*
 * Runs the start with two clicks, calls play.newTaskArrived() on the last page while System.out is
 * captured, and checks for the line ShadowDeviceMediaPlayer prints when a player starts. The
 * services shadow lets started services run, so a tone played from one is printed too.
 */
package com.sankuai.scsx.common;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The app's started services run on the host as on a device: a new task's tone is played. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceServices.class, ShadowDeviceServices.Self.class, ShadowDeviceMediaPlayer.class, ShadowPageJS.class})
public class ServiceToneTest {

    @Test
    public void aNewTaskPlaysItsTone() {
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略"), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new PageCalls(page).call("play.newTaskArrived()", () -> host.afterCall(page));
        } finally {
            System.setOut(out);
        }
        // mission_alert is a raw resource's name, which the player shadow finds from the sound's
        // offset and length in the resources.
        assertTrue(printed.toString(), printed.toString().contains("-- sound: mission_alert"));
    }
}
