/*
 * Singleton resolver, registered on the live module by PlayerInitializer.initWaynePlayer, that
 * forwards every key lookup to PlayerInitializer.lookupConfig.
 */
package com.kwai.video.ksmediaplayerkit.internal;

class AzerothConfigResolver implements com.kwai.video.waynecommon.a.a_2 {
    static final AzerothConfigResolver INSTANCE = new AzerothConfigResolver();

    AzerothConfigResolver() {
    }

    @Override
    public String a(String key) {
        return PlayerInitializer.lookupConfig(key);
    }
}
