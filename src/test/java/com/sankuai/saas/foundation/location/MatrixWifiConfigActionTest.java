/*
 * Starts HornActivator and FoundationActivator on a hand-built BundlePlatform, then routes three
 * matrixWifi/setConfig links and reads LocationConfigurationImpl after each one. The first sets a
 * report interval of 120000 and a scan period of 5000, which ends as a GPS interval of 10000. The
 * second's non-numeric scan period leaves the GPS interval at 10000 while the report interval
 * becomes 60000. The third gives only wifiScanPeriod, so the report interval stays 60000 and the
 * GPS interval becomes 45000.
 */
package com.sankuai.saas.foundation.location;

import android.app.Application;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.FoundationActivator;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The location bundle's matrixWifi/setConfig action, as a page calls it through the foundation
 * config: it sets the upload and GPS intervals, keeps the GPS interval above its floor, and lets a
 * bad value change nothing but itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatrixWifiConfigActionTest {

    /**
     * Collects what the route emits, and every call in this test expects exactly one 1.
     */
    private List<Integer> route(Application app, String uri) {
        List<Integer> results = new ArrayList<>();
        BundlePlatform.routeObservable(app, uri).subscribe(results::add);
        return results;
    }

    @Test
    public void setConfigSetsTheIntervals() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        HornActivator horn = new HornActivator();
        horn.startBundle(null);
        FoundationActivator foundation = new FoundationActivator();
        foundation.startBundle(null);
        try {
            // The same singleton is read after every route, so values carry over from call to
            // call, as the third call's unchanged report interval shows.
            LocationConfigurationImpl config = LocationConfigurationImpl.getInstance();

            assertEquals("[1]", route(app, "matrixWifi/setConfig?reportInterval=120000&wifiScanPeriod=5000").toString());
            assertEquals("120000", config.getReportInterval());
            // below the floor of 10 s, the GPS interval is raised to it
            assertEquals("10000", config.getGpsInterval());

            // soon cannot be read as a number, yet the call still answers 1.
            assertEquals("[1]", route(app, "matrixWifi/setConfig?reportInterval=60000&wifiScanPeriod=soon").toString());
            assertEquals("60000", config.getReportInterval());
            assertEquals("10000", config.getGpsInterval());

            assertEquals("[1]", route(app, "matrixWifi/setConfig?wifiScanPeriod=45000").toString());
            assertEquals("60000", config.getReportInterval());
            assertEquals("45000", config.getGpsInterval());
        } finally {
            // The bundles are stopped in reverse order of starting, foundation first and Horn
            // last.
            foundation.stopBundle();
            horn.stopBundle();
        }
    }
}
