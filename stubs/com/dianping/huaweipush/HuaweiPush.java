// Stand-in for the Huawei push channel, a push service: Huawei push is not available here, so starting
// it does nothing beyond noting the request in the push log.
package com.dianping.huaweipush;

import android.content.Context;

import com.dianping.base.push.pushservice.Log;

public final class HuaweiPush {
    private HuaweiPush() {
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
}
