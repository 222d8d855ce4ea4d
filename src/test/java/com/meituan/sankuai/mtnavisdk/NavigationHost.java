package com.meituan.sankuai.mtnavisdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetFactoryBuilder;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.WebSocketInjector;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.WebSocket;
import com.sankuai.meituan.serviceloader.ServiceLoader;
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and app around the navigation page in the navi tests: GPS with a fix, the app's
 * storage, log and navi bundles, the navigator initialised through the app's navi service, and a
 * custom-route navigation asked of it. What the service starts is the link to the page.
 */
public final class NavigationHost {

    private NavigationHost() {
    }

    /**
     * The network kernel's factory (kernel.net.impl.INetFactoryImpl, which the ServiceLoader table
     * names) is not in the build yet; the route planner builds its server APIs with this one. No
     * routing server is reached: the engine's stand-in answers the route itself.
     */
    static class HostNetFactory implements INetFactory {
        @Override
        public void init() {
        }

        @Override
        public void configure(INetFactoryBuilder builder) {
        }

        @Override
        public RawCall.Factory getRawCallFactory(String key) {
            return RetrofitCallFactorySingleton.getCallFactory(key);
        }

        @Override
        public boolean isInitialized() {
            return true;
        }

        @Override
        public IMonitorService getMonitorService() {
            return null;
        }

        @Override
        public WebSocket.Factory newWebSocketFactory(WebSocketInjector injector) {
            return null;
        }

        @Override
        public RawCall.Factory newRawCallFactory(INetInjector injector) {
            return RetrofitCallFactorySingleton.getCallFactory(RetrofitCallFactorySingleton.DEFAULT);
        }

        @Override
        public String appendAnalyzeParams(String path) {
            return path;
        }
    }

    /**
     * Initialises navigation through the app's navi service and asks it to navigate from one
     * point to another; returns the intent that the service starts.
     */
    static Intent requestNavigation() {
        NaviService service = initNavigation();

        CustomNaviModel model = new CustomNaviModel();
        model.setNaviMode(1);
        model.setRouteMode(NaviRouteMode.Driving);
        model.setStartPoint(new NaviPoint(39.9087, 116.3975));
        model.setEndPoint(new NaviPoint(39.9163, 116.3972));
        service.startNavigateWithCustomRoute(model);
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The running app with navigation initialised through its navi service; returns the service.
     */
    public static NaviService initNavigation() {
        Application app = RuntimeEnvironment.getApplication();
        // No display frames here: navigation's location timer asks for every frame, which would
        // keep the idle main looper busy forever.
        ShadowChoreographer.setPaused(true);
        ServiceLoader.getServiceMap();
        Map<String, Map<String, String>> services = ReflectionHelpers.getStaticField(ServiceLoader.class, "serviceMap");
        services.get(INetFactory.class.getName()).put("kernel", HostNetFactory.class.getName());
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
}
