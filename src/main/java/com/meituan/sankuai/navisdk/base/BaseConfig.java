/*
 * Holds process-wide SDK switches (navigation, tracking, offline, headless, voice, auto reroute),
 * a driver mode and level, and the log upload config in one lazily created singleton. Callers get
 * it through getInstance and then read or change fields with plain getters and setters, so every
 * caller shares the same state.
 */
package com.meituan.sankuai.navisdk.base;

/**
 * SDK 基础配置
 */
public class BaseConfig {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed object.
     */
    private static volatile BaseConfig instance;
    private boolean naviEnabled = true;
    private boolean trackEnabled = true;
    /**
     * Starts as a fresh default config, and setLogConfig rejects null, so getLogConfig never
     * returns null.
     */
    private NaviLogConfig logConfig = new NaviLogConfig();
    private boolean offlineMode = false;
    /**
     * Mode and level both default to 0, and their setters store any int without a range check.
     */
    private int mode = 0;
    private int level = 0;
    private boolean voiceEnabled = false;
    private boolean headless = false;
    private boolean autoReroute = true;

    /**
     * 是否开启自动重算路
     */
    public boolean isAutoReroute() {
        return autoReroute;
    }

    public void setAutoReroute(boolean autoReroute) {
        this.autoReroute = autoReroute;
    }

    /**
     * 获取当前设置driver mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * 获取当前设置driver 设置级别
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取日志配置
     */
    public NaviLogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * 获取埋点配置
     */
    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    /**
     * 获取导航配置
     */
    public boolean isNaviEnabled() {
        return naviEnabled;
    }

    /**
     * 设置是否开启埋点
     */
    public void setTrackEnabled(boolean trackEnable) {
        this.trackEnabled = trackEnable;
    }

    /**
     * 设置是否开启导航
     */
    public void setNaviEnabled(boolean naviEnabled) {
        this.naviEnabled = naviEnabled;
    }

    /**
     * 是否离线模式
     */
    public boolean isOfflineMode(){
        return offlineMode;
    }

    /**
     * 设置离线模式
     */
    public void setOfflineMode(boolean offlineMode){
        this.offlineMode = offlineMode;
    }

    /**
     * 设置 driver mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置 driver level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 设置日志配置
     */
    public void setLogConfig(NaviLogConfig config) {
        // A null argument leaves the current config in place; a non-null one is stored as the same
        // object, so later changes made through the caller's reference show up here.
        if (config != null) this.logConfig = config;
    }


    /**
     * 是否无头模式
     */
    public boolean isHeadless(){
        return headless;
    }

    /**
     * 设置是否是无头模式
     */
    public void setHeadless(boolean headless) {
        this.headless = headless;
    }

    /**
     * 是否开启语音播报
     */
    public boolean isVoiceEnabled(){
        return voiceEnabled;
    }

    /**
     * 设置是否开启语音播报
     */
    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    /**
     * Private so getInstance is the only way to create the shared instance.
     */
    private BaseConfig() {

    }

    public static BaseConfig getInstance() {
        // The outer check skips the lock on every call after creation; the inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (BaseConfig.class) {
                if (instance == null) {
                    instance = new BaseConfig();
                }
            }
        }
        return instance;
    }

}
