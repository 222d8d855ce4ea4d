// Stand-in for the Huawei push channel, a push service: Huawei push is not available here, so starting
// it does nothing beyond noting the request in the push log.
package com.dianping.huaweipush;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

public final class HuaweiPush implements Push.PushWrapper {
    public HuaweiPush() {
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    /**
     * @param fromActivity whether an activity asked for it (then the push SDK may show its own UI)
     */
    public static void startService(Context context, boolean fromActivity) {
        Log.debug("HuaweiPush", "Huawei push is not available");
    }

    @Override
    public String getToken(Service service) {
        return ThirdPartyTokenManager.getToken(service, getChannel());
    }

    @Override
    public void startPush(Context context) {
        startService(context, false);
    }

    @Override
    public void stopPush(Context context) {
        ThirdPartyTokenManager.clearToken(context, getChannel());
    }

    @Override
    public boolean isSupported(Context context) {
        return isAvailable(context);
    }

    @Override
    public int getChannel() {
        return 3;
    }
}
