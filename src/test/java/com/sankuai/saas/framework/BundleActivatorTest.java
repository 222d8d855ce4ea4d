/*
 * Checks BundleActivator's lifecycle. RecordingActivator overrides every hook to log its name, so
 * one run of startBundle and stopBundle can be compared against a fixed order. A second run shows
 * that an empty extra object skips parseExtra. The foundation bundle's config routes are checked
 * too: "app/splash" starts SplashActivity while the bundle runs and gives NO_MATCH_TARGET once it
 * stops. setUp tolerates the platform already being initialized by an earlier test class.
 */
package com.sankuai.saas.framework;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.FoundationActivator;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.route.enumeration.RouteResult;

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
 * A bundle's start and stop: its hooks run in their fixed order, and the routes of its config
 * file are registered while it runs and gone once it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundleActivatorTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        try {
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        } catch (RuntimeException alreadySet) {
            // the platform keeps its first config for the whole process
        }
    }

    /**
     * Records each hook in call order. bundleFileName returns null, so this bundle names no config
     * file.
     */
    static final class RecordingActivator extends BundleActivator {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void parseExtra(JSONObject extra) {
            // Logging the "mode" value shows that the very extra object passed to startBundle
            // reached this hook.
            calls.add("parseExtra " + extra.getString("mode"));
        }

        @Override
        protected String bundleFileName() {
            calls.add("bundleFileName");
            return null;
        }

        @Override
        protected void registerBundleService() {
            calls.add("registerBundleService");
        }

        @Override
        protected void registerInitTask(Aurora workAurora) {
            calls.add("registerInitTask");
        }

        @Override
        protected void onStart() {
            calls.add("onStart");
        }

        @Override
        protected void unRegisterBundleService() {
            calls.add("unRegisterBundleService");
        }

        @Override
        protected void onStop() {
            calls.add("onStop");
        }
    }

    @Test
    public void hooksRunInTheirOrder() {
        RecordingActivator activator = new RecordingActivator();
        JSONObject extra = new JSONObject();
        extra.put("mode", "full");
        activator.startBundle(extra);
        activator.stopBundle();
        // Start order is extra parsing, file name, service registration, init tasks, then onStart.
        // Stop order is unregistering services, then onStop.
        assertEquals("[parseExtra full, bundleFileName, registerBundleService, registerInitTask, onStart, "
                + "unRegisterBundleService, onStop]", activator.calls.toString());

        RecordingActivator plain = new RecordingActivator();
        // With an empty extra object, parseExtra is not called. stopBundle is never called here,
        // so the log ends at onStart.
        plain.startBundle(new JSONObject());
        assertEquals("[bundleFileName, registerBundleService, registerInitTask, onStart]", plain.calls.toString());
    }

    @Test
    public void configRoutesLiveWhileTheBundleRuns() {
        FoundationActivator foundation = new FoundationActivator();
        foundation.startBundle(null);
        try {
            // While the bundle runs, the route from its config file resolves to an activity and
            // Robolectric records the intent.
            BundlePlatform.routeObservable(app, "app/splash").subscribe();
            assertEquals("com.sankuai.saas.foundation.boot.SplashActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            foundation.stopBundle();
        }
        List<Integer> results = new ArrayList<>();
        // After stopBundle, the same URI matches nothing. The result is delivered at once, so the
        // list already holds it when the next line asserts.
        BundlePlatform.routeObservable(app, "app/splash").subscribe(results::add);
        assertEquals("[" + RouteResult.NO_MATCH_TARGET + "]", results.toString());
    }
}
