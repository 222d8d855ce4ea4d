// Stand-in for the vivo push channel, a push service: vivo push is not available here, so the channel
// reports itself unsupported and is never started; it only keeps its credentials and stored token.
package com.dianping.vivopush;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

public final class VivoPush implements Push.PushWrapper {
    public VivoPush() {
    }

    @Override
    public String getToken(Service service) {
        return ThirdPartyTokenManager.getToken(service, getChannel());
    }

    @Override
    public void startPush(Context context) {
        Log.debug("VivoPush", "vivo push is not available");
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
        return 8;
    }
}
