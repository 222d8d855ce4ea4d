/*
 * Adapts values to the adapter model interface: a() and b() return the two constructor strings,
 * and c() returns a fixed version string.
 */
package com.kwai.video.ksmediaplayerkit.config;

public class PlayerAdapterConfig implements com.kwai.video.ksmediaplayeradapter.model.c_2 {
    private String primaryValue;
    private String secondaryValue;

    public PlayerAdapterConfig(String primaryValue, String secondaryValue) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    @Override
    public String a() {
        return primaryValue;
    }

    @Override
    public String b() {
        return secondaryValue;
    }

    @Override
    public String c() {
        return "2.1.0.0";
    }

    /**
     * d() and e() read PlayerConfigManager's current VideoIdPlayConfig on every call, so a later
     * config parse is seen without rebuilding this object.
     */
    @Override
    public int d() {
        return PlayerConfigManager.getInstance().getVideoIdPlayConfig().primaryValue;
    }

    @Override
    public int e() {
        return PlayerConfigManager.getInstance().getVideoIdPlayConfig().secondaryValue;
    }
}
