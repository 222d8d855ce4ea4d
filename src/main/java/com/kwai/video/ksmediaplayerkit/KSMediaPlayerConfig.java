/*
 * Holds process-wide kit setup in static members: init passes the context, app id and device id to
 * PlayerInitializer with its last flag false, and the log listener is passed to LogConfig.
 */
package com.kwai.video.ksmediaplayerkit;

import android.content.Context;

import com.kwai.video.ksmediaplayerkit.config.LogConfig;
import com.kwai.video.ksmediaplayerkit.internal.PlayerInitializer;
import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerLogListener;

/**
 * The kit's process-wide setup: init once with the app's id and device id, then its switches.
 */
public class KSMediaPlayerConfig {

    /**
     * Volatile, so a value set on one thread is seen by the others; the switch starts false and
     * the byte count starts at zero.
     */
    private static volatile boolean enableForcePendingVideoReady;
    private static volatile long firstFlushBytes;

    public static void init(Context context, String appId, String deviceId) {
        PlayerInitializer.init(context, appId, deviceId, false);
    }

    public static void setEnableForcePendingVideoReady(boolean enable) {
        enableForcePendingVideoReady = enable;
    }

    public static void setLogListener(KSMediaPlayerLogListener listener) {
        LogConfig.setLogListener(listener);
    }

    public static void setFirstFlushBytes(long bytes) {
        firstFlushBytes = bytes;
    }
}
