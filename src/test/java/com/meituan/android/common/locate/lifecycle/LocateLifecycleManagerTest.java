package com.meituan.android.common.locate.lifecycle;

import android.app.Activity;
import android.app.Application;

import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.metricx.helpers.AppBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The locating SDK follows the app's foreground and background once the app has made its first
 * master locator: the metrics bus tells the lifecycle manager when the last screen stops and when one starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateLifecycleManagerTest {

    @Test
    public void followsTheAppBetweenForegroundAndBackground() {
        Application app = RuntimeEnvironment.getApplication();
        AppBus.getInstance().init(app);
        new MasterLocatorFactoryImpl().createMasterLocator(app, null, "key", 0);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(LocateLifecycleManager.getInstance().isBackground());

        screen.pause().stop();
        assertTrue(LocateLifecycleManager.getInstance().isBackground());

        screen.start().resume();
        assertFalse(LocateLifecycleManager.getInstance().isBackground());
    }
}
