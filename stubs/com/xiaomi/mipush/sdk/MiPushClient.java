// Stand-in for the Xiaomi push client, a push service: there is no Xiaomi push service here, so
// registering only notes the request in the push log and no token ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.dianping.base.push.pushservice.Log;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Log.debug("MiPushClient", "Xiaomi push is not available, app " + appId);
    }
}
