/*
 * Exposes SharkPush status, Pike tunnel state and push subscriptions through interfaces declared
 * here, so callers do not depend on the library listener types. Each add and register method wraps
 * the caller's listener in the library's own type and forwards every callback argument unchanged.
 * The add methods keep no handle to the wrappers they create, so those listeners cannot be removed
 * through this class. Push subscriptions can be removed, using the id that registerPush returns.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;

@Keep
public class SharkProxy {

    @Keep
    public interface StatusListener {
        void onChange(boolean status);
    }

    @Keep
    public interface TunnelStateListener {
        void onTunnelReady();

        void onTunnelClosed();
    }

    @Keep
    public interface PushCallback {
        void onError(String appKey, int errorCode, String errorMessage);

        void onReceive(String appKey, byte[] content);
    }

    public static boolean isSharkPushReady() {
        // Reports SharkPush.isConnected() only. Pike tunnel readiness is reported separately
        // through TunnelStateListener.
        return SharkPush.isConnected();
    }

    public static void addStatusListener(@NonNull StatusListener statusListener) {
        SharkPush.addStatusListener(new SharkPush.StatusListener() {
            @Override
            public void onChange(boolean status) {
                statusListener.onChange(status);
            }
        });
    }

    public static void addTunnelStateListener(@NonNull TunnelStateListener statusListener) {
        // The first argument is passed as null. What that means is defined by
        // PikeGlobal.addTunnelStateListener.
        PikeGlobal.addTunnelStateListener(null, new com.dianping.sdk.pike.TunnelStateListener() {
            @Override
            public void onTunnelReady() {
                statusListener.onTunnelReady();
            }

            @Override
            public void onTunnelClosed() {
                statusListener.onTunnelClosed();
            }
        });
    }


    /**
     * Returns the request id from SharkPush.subscribe. Keep it, because unRegisterPush takes that value.
     */
    public static int registerPush(String service, @NonNull PushCallback callback) {
        // The two false flags are passed to SharkPush.subscribe as given. Their meaning is set by
        // that API.
        return SharkPush.subscribe(service, false, false, new SharkPushRequest.PushCallback() {
            @Override
            public void onReceive(String appKey, byte[] content) {
                callback.onReceive(appKey, content);
            }

            @Override
            public void onError(String appKey, int errorCode, String errorMessage) {
                callback.onError(appKey, errorCode, errorMessage);
            }
        });
    }

    public static void unRegisterPush(int key) {
        SharkPush.unsubscribe(key);
    }

}
