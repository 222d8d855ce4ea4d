/*
 * Singleton resolver, registered on the vod module by PlayerInitializer.initWaynePlayer, that
 * forwards every key lookup to PlayerInitializer.resolveConfig.
 */
package com.kwai.video.ksmediaplayerkit.internal;

class ConfigStringResolver implements com.kwai.video.waynecommon.a.a_2 {
    static final ConfigStringResolver INSTANCE = new ConfigStringResolver();

    ConfigStringResolver() {
    }

    @Override
    public String a(String key) {
        return PlayerInitializer.resolveConfig(key);
    }
}
