/*
 * Implements KeepAliveService on top of PowerManager and the keep-alive managers. The no-argument
 * methods pass the app's own package name to the overloads; idle queries go to IdleManager and
 * stopping the resident service to ResidentManager. Below Android M, battery optimisation is
 * reported as ignored and no request is made.
 */
package com.sankuai.saas.foundation.keepalive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.keepalive.manager.IdleManager;
import com.sankuai.saas.foundation.keepalive.manager.ResidentManager;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

public final class KeepAliveServiceImpl extends ABundleService implements KeepAliveService {

    @Override
    public boolean isIgnoringBatteryOptimizations() {
        return isIgnoringBatteryOptimizations(SaContext.getContext().getPackageName());
    }

    @Override
    public void requestIgnoringBatteryOptimizations() {
        requestIgnoringBatteryOptimizations(SaContext.getContext().getPackageName());
    }

    @Override
    public boolean isIgnoringBatteryOptimizations(@NonNull String packageName) {
        // Empty package names are rejected by Preconditions before any system call.
        Preconditions.requireNonEmptyWithMessage(packageName, "the packageName shouldn't be empty");
        // Battery optimisation exemptions exist only from API 23, so older devices count as
        // already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        PowerManager powerManager = (PowerManager) SaContext.getContext().getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            return powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        // A missing PowerManager is treated as not exempt.
        return false;
    }

    @Override
    public void requestIgnoringBatteryOptimizations(@NonNull String packageName) {
        Preconditions.requireNonEmptyWithMessage(packageName, "the packageName shouldn't be empty");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Already exempt packages get no system dialog, so repeated calls do nothing.
        if (isIgnoringBatteryOptimizations(packageName)) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        // The application context has no activity task, so NEW_TASK is required to start the
        // settings activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any failure to start the activity is logged and swallowed, so callers never see an
            // exception.
            SaContext.getContext().startActivity(intent);
        } catch (Exception e) {
            SaLogger.errorWithThrowable("KeepAliveServiceImpl", "requestIgnoringBatteryOptimizations exception", e);
        }
    }

    @Override
    public boolean isIdle() {
        return IdleManager.getInstance().isIdle();
    }

    @Override
    public boolean isLightIdle() {
        return IdleManager.getInstance().isLightIdle();
    }

    @Override
    public void stopResidentService() {
        ResidentManager.stopService();
    }
}
