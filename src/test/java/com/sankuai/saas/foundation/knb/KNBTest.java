package com.sankuai.saas.foundation.knb;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.knb.ui.KNBActivity;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web container's routes from the knb bundle config: a knb link opens the web page with its
 * url, and a plain web address falls back to the same page. The app can be created once per
 * JVM, so this is one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class KNBTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);
        // the bundle that owns bundle_knb_config.json
        new KNBActivator().startBundle(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent route(String uri) {
        List<Integer> results = new ArrayList<>();
        BundlePlatform.routeObservable(app, uri).subscribe(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) results.get(0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void knbLinkAndPlainWebAddressBothOpenTheWebPageWithTheirUrl() {
        Intent started = route("shuguopai://knb?url=https%3A%2F%2Fexample.com%2Fa");
        assertEquals(KNBActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/a", started.getStringExtra("url"));

        started = route("https://example.com/page");
        assertEquals(KNBActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/page", started.getStringExtra("url"));
    }
}
