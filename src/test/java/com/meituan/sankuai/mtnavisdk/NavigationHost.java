package com.meituan.sankuai.mtnavisdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.LogActivator;
import com.sankuai.saas.foundation.navi.IInitListener;
import com.sankuai.saas.foundation.navi.NaviActivator;
import com.sankuai.saas.foundation.navi.NaviService;
import com.sankuai.saas.foundation.navi.models.CustomNaviModel;
import com.sankuai.saas.foundation.navi.models.NaviPoint;
import com.sankuai.saas.foundation.storage.StorageActivator;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.PlaybackServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and app around the navigation page in the navi tests: GPS with a fix, the app's
 * storage, log and navi bundles, the navigation service's stand-in (navi.server), which answers the
 * navigator's route requests and takes its error reports (navi.feedback.server,
 * navi.feedback.pic.server), the navigator initialised through the app's navi service, and a
 * custom-route navigation asked of it. What the service starts is the link to the page.
 */
public final class NavigationHost {

    static PlaybackServer server;

    private NavigationHost() {
    }

    /**
     * Initialises navigation through the app's navi service and asks it to navigate from one
     * point to another; returns the intent that the service starts.
     */
    static Intent requestNavigation() {
        return requestNavigation(new NaviPoint(39.9163, 116.3972));
    }

    /** The same, to the given end point. */
    static Intent requestNavigation(NaviPoint end) {
        NaviService service = initNavigation();

        CustomNaviModel model = new CustomNaviModel();
        model.setNaviMode(1);
        model.setRouteMode(NaviRouteMode.Driving);
        model.setStartPoint(new NaviPoint(39.9087, 116.3975));
        model.setEndPoint(end);
        service.startNavigateWithCustomRoute(model);
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The running app with navigation initialised through its navi service; returns the service.
     */
    public static NaviService initNavigation() {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            try {
                server = new PlaybackServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (String name : new String[] {"navi.server", "navi.feedback.server", "navi.feedback.pic.server"}) {
                System.setProperty(name, server.url());
            }
        }
        // No display frames here: navigation's location timer asks for every frame, which would
        // keep the idle main looper busy forever.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device's GPS has a fix at the start point.
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);

        SaContext.init(new SaConfig().setContext(app).setScheme("shuguopai"));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        new StorageActivator().startBundle(null);
        new LogActivator().startBundle(null);
        new NaviActivator().startBundle(null);
        NaviService service = BundlePlatform.getService(NaviService.class);

        AtomicReference<String> init = new AtomicReference<>();
        service.initNavigator(new IInitListener() {
            @Override
            public void onSuccess() {
                init.set("ok");
            }

            @Override
            public void onFailure(String error) {
                init.set(error);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("ok", init.get());

        return service;
    }

    /**
     * Runs the main looper on, its clock with real time, until done holds, as the route server's answer
     * comes back from the network's thread (the page's views wait for a display frame, which comes as
     * the clock goes on), for at most ten seconds.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(20_000_000L);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
