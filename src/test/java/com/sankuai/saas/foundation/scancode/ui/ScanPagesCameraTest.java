/*
 * Runs both scan pages end to end, with native graphics. ShadowDeviceCamera is given a PNG from
 * the test resources, and the route records an intent. The page is then built from that intent,
 * and the main looper is advanced two seconds so preview frames can reach the decoder. The decoded
 * text is read from the result intent's "Key_ScanResultStr" extra. setUp first runs the app's
 * InitManager so that every bundle and route exists, then grants CAMERA before any page opens.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.scancode.ui.ebar.EBarScanActivity;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceCamera;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan pages, opened by their routes with the camera allowed, open the device's back camera
 * and decode its preview frames until one shows a code: the page then finishes with that code as
 * its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowDeviceCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPagesCameraTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);
        // Idling runs the work that InitManager posted to the main thread, so bundle and route
        // registration is finished before the first route is taken.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    // Opens the page behind a route while the camera shows the given resource image, then returns
    // the page after two seconds of simulated main-thread time. The image is set before the route
    // runs, so the first preview frame already shows it.
    private Activity scan(String route, String image) throws Exception {
        ShadowDeviceCamera.show(new File(getClass().getResource("/scan/" + image).toURI()));
        // Subscribing starts the route. The route's own result is ignored, because the test checks
        // the page's activity result instead.
        BundlePlatform.routeObservable(app, route).subscribe(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities without creating them, so the page is built from
        // the recorded intent. Its class comes from the intent's component, which lets this helper
        // serve any scan route.
        Activity page = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // If decoding and finishing take longer than two seconds of looper time, the isFinishing
        // and result assertions below fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return page;
    }

    @Test
    public void scanPagesAnswerTheCodeTheCameraSees() throws Exception {
        Activity mbar = scan("mBarScan/page", "sku-qr.png");
        assertEquals(MBarScanActivity.class, mbar.getClass());
        assertTrue(mbar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mbar).getResultCode());
        assertEquals("SKU-4711-APPLES", shadowOf(mbar).getResultIntent().getStringExtra("Key_ScanResultStr"));

        // getNextStartedActivity consumes each intent it returns, so this second scan reads the
        // intent of the eBar route and not the mBar one again.
        Activity ebar = scan("eBarScan/page", "crate-code128.png");
        assertEquals(EBarScanActivity.class, ebar.getClass());
        assertTrue(ebar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ebar).getResultCode());
        assertEquals("CRATE-0042", shadowOf(ebar).getResultIntent().getStringExtra("Key_ScanResultStr"));
    }
}
