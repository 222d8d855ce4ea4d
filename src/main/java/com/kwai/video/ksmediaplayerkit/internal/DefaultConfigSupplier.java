/*
 * Singleton given to the analytics config builder as its oaid supplier; get() returns
 * PlayerInitializer.defaultConfig().
 */
package com.kwai.video.ksmediaplayerkit.internal;

class DefaultConfigSupplier implements com.kwai.middleware.azeroth.c.a_2 {
    public static final DefaultConfigSupplier INSTANCE = new DefaultConfigSupplier();

    @Override
    public Object get() {
        return PlayerInitializer.defaultConfig();
    }
}
