/*
 * Adds memory-size info to each crash report under the vmSizeInfo key, through a singleton crash
 * callback whose onCrash does nothing.
 */
package com.meituan.crashreporter.container;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.crashreporter.crash.CrashKey;
import com.meituan.snare.CrashCallback;

import java.util.HashMap;
import java.util.Map;

public class ContainerVmSizeCallback extends CrashCallback {

    private static ContainerVmSizeCallback instance = new ContainerVmSizeCallback();

    @Override
    public void onCrash(String crashMsg, boolean isJavaCrash, boolean isSystemCrash) {
    }

    @Override
    public Map<String, String> getCrashExtraInfo(String crashMsg, boolean isAnr) {
        // Refreshing before reading makes the value reflect memory at the time the report is
        // built, not whatever was last stored in the provider.
        UserActionsProvider.getInstance().refreshVmSizeInfo();

        String vmSizeInfo = UserActionsProvider.getInstance().getVmSizeInfo();

        Map<String, String> map = new HashMap<>();
        map.put(CrashKey.VM_SIZE_INFO, vmSizeInfo);
        return map;
    }

    public static ContainerVmSizeCallback getInstance() {
        return instance;
    }

}
