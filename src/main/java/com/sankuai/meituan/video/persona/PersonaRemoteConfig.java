package com.sankuai.meituan.video.persona;

/**
 * The persona switches of the Horn config MTVOD_DEVICE_PERSONA (RemoteConfigUpdateTask sets them):
 * the Kwai and own-player uploads and the AB test lookup. Off until the config turns them on.
 */
public class PersonaRemoteConfig {
    public static volatile boolean ksEnable;
    public static volatile boolean mtEnable;
    public static volatile boolean abTestEnable;
}
