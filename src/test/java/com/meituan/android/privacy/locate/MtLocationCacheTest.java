package com.meituan.android.privacy.locate;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.interfaces.Privacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's cached fix is read through the location proxy's cache, which asks the privacy
 * permission "Locate.once" first and drops the cached fix when it is not granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtLocationCacheTest {

    @Test
    public void theCachedFixNeedsLocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own checks hand the guard its context first (the cache's check passes none).
        Privacy.createPermissionGuard().checkPermission(app, "Locate.once", "test");
        MasterLocator locator = new MasterLocatorFactoryImpl().createMasterLocator(app, null, "key", 0);
        MtLocation fix = new MtLocation("gps", 0);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        locator.setMtLocation(fix);
        Loader<MtLocation> loader = MtLocationLoaderWrapper.create(null, "biz", locator)
                .createLocationLoader(app, LocationLoaderFactory.LoadStrategy.normal);
        loader.startLoading();
        shadowOf(Looper.getMainLooper()).idle();

        // Not granted: no fix, and the cached one is dropped.
        assertNull(MtLocationCache.getInstance().getLocationOrLoad("biz", app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(MtLocationCache.getInstance().getLocationOrLoad("biz", app));

        // The loader's next delivery fills the cache again.
        loader.stopLoading();
        loader.startLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.23, MtLocationCache.getInstance().getLocationOrLoad("biz", app).getLatitude(), 1e-9);
    }
}
