// Stand-in for the Meizu push channel, a push service: Meizu push is not available here, so the channel
// reports itself unsupported and is never started; it only keeps its credentials and stored token.
package com.dianping.meizupush;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

public final class MeizuPush implements Push.PushWrapper {
    private final String appId;
    private final String appKey;

    public MeizuPush(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String getToken(Service service) {
        return ThirdPartyTokenManager.getToken(service, getChannel());
    }

    @Override
    public void startPush(Context context) {
        Log.debug("MeizuPush", "Meizu push is not available");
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
        return 5;
    }
}
