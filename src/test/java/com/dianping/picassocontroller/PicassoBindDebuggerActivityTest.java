package com.dianping.picassocontroller;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.dianping.picassocontroller.debug.PicassoDebugHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Picasso debugger binds the running app by starting the bind screen with its address, as
 * `adb shell am start -n <app>/...PicassoBindDebuggerActivity` does: the screen keeps the address
 * for the JS engine and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicassoBindDebuggerActivityTest {

    private static Intent bindIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent().setComponent(new ComponentName(app, PicassoBindDebuggerActivity.class));
    }

    @Test
    public void debuggerStartWithAddressBindsAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started from outside the app, so the manifest must export it.
        ActivityInfo info = app.getPackageManager().getActivityInfo(bindIntent().getComponent(), 0);
        assertTrue(info.exported);

        PicassoBindDebuggerActivity activity = Robolectric.buildActivity(PicassoBindDebuggerActivity.class,
                bindIntent().putExtra("ip", "192.168.1.20")).setup().get();

        assertEquals("192.168.1.20", PicassoDebugHelper.debugIp);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressComesFromTheLinkWhenNoExtraAndIsKeptWhenAbsent() {
        Robolectric.buildActivity(PicassoBindDebuggerActivity.class,
                bindIntent().setData(Uri.parse("picasso://bind?ip=10.0.0.7"))).setup();
        assertEquals("10.0.0.7", PicassoDebugHelper.debugIp);

        PicassoBindDebuggerActivity activity = Robolectric.buildActivity(PicassoBindDebuggerActivity.class,
                bindIntent().setData(Uri.parse("picasso://bind"))).setup().get();
        assertEquals("10.0.0.7", PicassoDebugHelper.debugIp);
        assertTrue(activity.isFinishing());
    }
}
