/*
 * Reports device clock readings and network-synced time, each in a sync form and a callback form.
 * The callback forms delegate to the sync ones: getCurrentTime passes getCurrentTimeSync's result
 * to onSuccess, while getNetworkTime relies on getNetworkTimeSync calling onSuccess itself.
 */
package com.meituan.msi.api.time;

import android.os.SystemClock;

import com.meituan.android.time.SntpClock;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;

public class TimeApi implements IMsiApi {

    @MsiApiMethod(name = "getCurrentTimeSync", response = GetCurrentTimeResponse.class)
    public GetCurrentTimeResponse getCurrentTimeSync() {
        long deviceStartupTime = SystemClock.elapsedRealtime();
        long deviceTime = System.currentTimeMillis();
        // elapsedRealtime counts deep sleep but uptimeMillis does not, so the difference is time
        // spent asleep since boot; for example, 10000 minus 7000 gives 3000 ms.
        long systemSleepTime = deviceStartupTime - SystemClock.uptimeMillis();
        final GetCurrentTimeResponse response = new GetCurrentTimeResponse();
        response.deviceStartupTime = deviceStartupTime;
        response.deviceTime = deviceTime;
        response.systemSleepTime = systemSleepTime;
        return response;
    }

    @MsiApiMethod(name = "getCurrentTime", response = GetCurrentTimeResponse.class)
    public void getCurrentTime(MsiContext apiCallback) {
        apiCallback.onSuccess(getCurrentTimeSync());
    }

    @MsiApiMethod(name = "getNetworkTimeSync", response = GetNetworkTimeResponse.class)
    public GetNetworkTimeResponse getNetworkTimeSync(MsiContext apiCallback) {
        final GetNetworkTimeResponse response = new GetNetworkTimeResponse();
        // The sync step runs on every call, before the timestamp is read.
        SntpClock.syncTime(ApiPortalGlobalEnv.getContext());
        response.timestamp = SntpClock.currentTimeMillis();
        apiCallback.onSuccess(response);
        return response;
    }

    @MsiApiMethod(name = "getNetworkTime", response = GetNetworkTimeResponse.class)
    public void getNetworkTime(MsiContext apiCallback) {
        getNetworkTimeSync(apiCallback);
    }
}
