/*
 * Checks that the foreground location service, started once for each of two pages, keeps running
 * while either page still holds it. Stopping it for the first page records no stopped service, and
 * only the second page's stop records one, for the LocationService component. Robolectric keeps
 * stopped services in order, and getNextStoppedService reads them one at a time.
 */
package com.meituan.sankuai.navisdk.place;

import android.app.Activity;
import android.app.Application;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background navigation service, which two navigation pages can share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationServiceTest {

    @Test
    public void serviceRunsUntilTheLastPageStopsIt() {
        // The context goes to AppProxy before any start or stop call, so every call below runs
        // against this test's application.
        AppProxy.setContext(RuntimeEnvironment.getApplication());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        LocationService.startNaviForegroundLocationService(first);
        LocationService.startNaviForegroundLocationService(second);

        LocationService.stopNaviForegroundLocationService(first);
        // Null means no stop has been recorded yet, so the service is still running for the second
        // page.
        assertNull(app.getNextStoppedService());

        LocationService.stopNaviForegroundLocationService(second);
        // This is the first stop recorded in the whole test, so it must come from the second
        // page's call.
        assertEquals(LocationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
