/*
 * Connects Honor's push service to the app's push framework as channel 12. startService checks
 * that pushes are enabled and that the device and manifest support Honor push. It then works on a
 * background executor: it enables the message service component, initializes the Honor client and
 * saves the fetched token. Tokens are later read and cleared through ThirdPartyTokenManager under
 * the same channel, and messages at every log level go to the debug log.
 */
package com.dianping.honorpush;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.base.push.pushservice.util.ROMUtils;
import com.dianping.base.push.pushservice.util.ThreadUtils;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class HonorPush implements Push.PushWrapper {

    private static final String TAG = "HonorPush";

    /**
     * Reads the app id from the application's manifest meta-data. A missing key gives 0, and
     * missing meta-data or a failed lookup is logged and also gives 0.
     */
    private static int getAppId(Context context) {
        int id = 0;
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            id = bundle.getInt("com.hihonor.push.app_id");
        } catch (Exception e) {
            logError("getAppId", e);
        }
        return id;
    }

    public static boolean isAvailable(Context context) {
        // The ROM check runs first, so the Honor client is only queried on Honor devices.
        if (ROMUtils.isHonor() && HonorPushClient.getInstance().checkSupportHonorPush(context)) {
            // An app id of 0 means it is missing from the manifest meta-data
            if (getAppId(context) == 0) {
                logInfo("AppId wrong");
                return false;
            }
            return true;
        }
        return false;
    }

    public static void startService(final Context context) {
        logInfo("HonorPush startHonorPushService" + Push.version);
        if (context == null) {
            return;
        }
        if (Push.isEnabled(context)) {
            if (isAvailable(context)) {
                // The setup runs off the calling thread, so its failures never reach the caller.
                ThreadUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The component is enabled before init and the token fetch; if any of
                            // these steps throws, the catch disables it again.
                            PushUtils.enableComponent(context, DpHonorMessageService.class);

                            HonorPushClient.getInstance().init(context, true);
                            // The token arrives asynchronously. On success it is saved only when
                            // non-empty; on failure the error is only logged and the component
                            // stays enabled.
                            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {

                                @Override
                                public void onSuccess(String token) {
                                    logInfo("HonorPush getToken成功 token:" + token);
                                    if (!TextUtils.isEmpty(token)) {
                                        ThirdPartyTokenManager.saveToken(context, 12, token);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorString) {
                                    logInfo("errorCode=" + errorCode + ",errorString=" + errorString);
                                }
                            });
                        } catch (Exception e) {
                            logInfo("HonorPush getToken错误 " + e);
                            PushUtils.disableComponent(context, DpHonorMessageService.class);
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getToken(Service service) {
        return ThirdPartyTokenManager.getToken(service, getChannel());
    }

    @Override
    public void startPush(Context context) { }

    @Override
    public void stopPush(Context context) {
        // The token is cleared only while pushes are enabled.
        if (Push.isEnabled(context)) {
            ThirdPartyTokenManager.clearToken(context, getChannel());
        }
    }

    @Override
    public boolean isSupported(Context context) {
        return isAvailable(context);
    }

    @Override
    public int getChannel() {
        // This is the channel number DpHonorMessageService uses when it saves tokens, so getToken
        // and stopPush reach the stored token.
        return 12;
    }

    static void logDebug(String message) {
        Log.debug(TAG, message);
    }

    static void logError(String methodName, Throwable e) {
        Log.error(TAG, methodName, e);
    }

    /**
     * Info messages go to the debug log; there is no separate info level.
     */
    static void logInfo(String message) {
        logDebug(message);
    }
}
