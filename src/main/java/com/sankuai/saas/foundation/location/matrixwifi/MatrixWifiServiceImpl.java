/*
 * Bundle service entry point that forwards to MatrixWifiManager after checking the disable flag in
 * LocationConfigurationImpl; the flag is read again on every call. keyEvent requires a one-time
 * location permission check and startScan a continuous one, and each forwards only when the check
 * emits true. init and stopScan forward without any permission check.
 */
package com.sankuai.saas.foundation.location.matrixwifi;

import android.content.Context;

import com.sankuai.saas.foundation.location.MatrixWifiService;
import com.sankuai.saas.foundation.location.permission.LocationPermission;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.framework.service.ABundleService;

public class MatrixWifiServiceImpl extends ABundleService implements MatrixWifiService {
    @Override
    public void init(Context context) {
        if (!LocationConfigurationImpl.getInstance().isDisableMatrix()) {
            MatrixWifiManager.getInstance().init(context);
        }
    }

    @Override
    public void keyEvent(Context context, int keyPress) {
        if (!LocationConfigurationImpl.getInstance().isDisableMatrix()) {
            // Forwarding happens inside the subscriber, so the manager is reached only after the
            // permission check grants access.
            LocationPermission.getInstance().checkOnceLocationPermission()
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            MatrixWifiManager.getInstance().keyEvent(context, keyPress);
                        }
                    });
        }
    }

    @Override
    public void startScan(Context context) {
        if (!LocationConfigurationImpl.getInstance().isDisableMatrix()) {
            LocationPermission.getInstance().checkContinuousLocationPermission()
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            MatrixWifiManager.getInstance().startScan(context);
                        }
                    });
        }
    }

    @Override
    public void stopScan(Context context) {
        if (!LocationConfigurationImpl.getInstance().isDisableMatrix()) {
            // No permission check here, so a scan can still be stopped after location permission
            // is revoked.
            MatrixWifiManager.getInstance().stopScan(context);
        }
    }
}
