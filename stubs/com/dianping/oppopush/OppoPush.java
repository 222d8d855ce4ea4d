// Stand-in for the OPPO push channel, a push service: OPPO push is not available here, so the channel
// reports itself unsupported and is never started; it only keeps its credentials and stored token.
package com.dianping.oppopush;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

public final class OppoPush implements Push.PushWrapper {
    private final String appKey;
    private final String appSecret;

    public OppoPush(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static void log(String message) {
        Log.debug("OppoPush", message);
    }

    public static void logError(String message, Exception e) {
        Log.error("OppoPush", message, e);
    }

    @Override
    public String getToken(Service service) {
        return ThirdPartyTokenManager.getToken(service, getChannel());
    }

    @Override
    public void startPush(Context context) {
        Log.debug("OppoPush", "OPPO push is not available");
    }

    @Override
    public void stopPush(Context context) {
        ThirdPartyTokenManager.clearToken(context, getChannel());
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public int getChannel() {
        return 7;
    }
}
