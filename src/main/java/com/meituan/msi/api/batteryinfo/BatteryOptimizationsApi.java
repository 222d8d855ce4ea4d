/*
 * Reports whether the app is exempt from the system's battery optimization, passing the result
 * both to the context's success callback and back as the return value. The power service comes
 * from the global application context, while the package name comes from the caller's context. On
 * Android versions before 6.0 the result is always true, and if the power service is unavailable
 * it stays false.
 */
package com.meituan.msi.api.batteryinfo;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;

/***
 * 电池优化（省电模式）
 */
public class BatteryOptimizationsApi implements IMsiApi {

    @MsiApiMethod(name = "isIgnoringBatteryOptimizations", response = BatteryOptimizationsResponse.class)
    public BatteryOptimizationsResponse isIgnoringBatteryOptimizations(MsiContext context) {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) ApiPortalGlobalEnv.getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            //6.0以上的版本才有省电机制
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getContext().getPackageName());
            } else {
                isIgnoring = true;
            }

        }
        BatteryOptimizationsResponse res = new BatteryOptimizationsResponse();
        res.isIgnoring = isIgnoring;
        context.onSuccess(res);
        return res;
    }


}
