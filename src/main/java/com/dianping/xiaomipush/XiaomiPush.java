/*
 * Wraps the Xiaomi push SDK behind the Push.PushWrapper contract. register may first clear the
 * cached token, then registers with the SDK using the appId and appKey given to the constructor.
 * getToken later reads the token back from ThirdPartyTokenManager under the same channel number
 * that register cleared, since both go through getChannel. isSupported gates the wrapper on
 * ROMUtils.isXiaomi().
 */
package com.dianping.xiaomipush;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.util.ROMUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送包装类
 *
 */
public class XiaomiPush implements Push.PushWrapper {

    private static final String TAG = "XiaomiPush";
    private String appId, appKey;

    /**
     * 构造
     *
     * @param appId  appId
     * @param appKey appKey
     */
    public XiaomiPush(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void register(final Context appContext) {
        // When Push.needResetToken asks for a reset, the stale token stored for this channel is
        // dropped before the SDK registers again.
        if (Push.needResetToken(appContext)) {
            ThirdPartyTokenManager.clearToken(appContext, getChannel());
        }
        MiPushClient.registerPush(appContext, appId, appKey);
    }

    /**
     * 输出普通日志
     *
     * @param message message
     */
    static void logInfo(String message) {
        Log.info(TAG, message);
    }

    /**
     * 输出错误级别日志
     *
     * @param message   message
     * @param throwable throwable
     */
    static void logError(String message, Throwable throwable) {
        Log.error(TAG, message, throwable);
    }

    @Override
    public int getChannel() {
        // Both ThirdPartyTokenManager calls in this class use this value as the token key.
        return 2;
    }

    @Override
    public void unregister(Context appContext) {

    }

    @Override
    public String getToken(Service pushService) {
        return ThirdPartyTokenManager.getToken(pushService, getChannel());
    }

    @Override
    public boolean isSupported(Context appContext) {
        return ROMUtils.isXiaomi();
    }
}
