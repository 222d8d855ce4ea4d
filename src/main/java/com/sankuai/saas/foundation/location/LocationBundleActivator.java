/*
 * Bundle lifecycle hooks for location. Registration sets the locate library's channel and
 * publishes the location and Wi-Fi services, start initialises the Wi-Fi singleton, and
 * unregistration removes both services again.
 */
package com.sankuai.saas.foundation.location;

import com.meituan.android.common.locate.util.LocationUtils;
import com.sankuai.saas.foundation.location.locator.LocationServiceImpl;
import com.sankuai.saas.foundation.location.matrixwifi.MatrixWiFiImpl;
import com.sankuai.saas.foundation.location.matrixwifi.MatrixWifiServiceImpl;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class LocationBundleActivator extends BundleActivator {

    @Override
    protected void registerBundleService() {
        LocationUtils.setChannel(LocationUtils.CHANNEL.MEITUAN);
        // Each service is bound to its interface type, which is the same key later passed to
        // removeService.
        BundlePlatform.registerService(LocationService.class, new LocationServiceImpl());
        BundlePlatform.registerService(MatrixWifiService.class, new MatrixWifiServiceImpl());
    }

    @Override
    protected void onStart() {
        MatrixWiFiImpl.getInstance().init();
    }

    @Override
    protected void unRegisterBundleService() {
        // Both LocationService and MatrixWifiService are removed.
        BundlePlatform.removeService(LocationService.class);
        BundlePlatform.removeService(MatrixWifiService.class);
    }
}
