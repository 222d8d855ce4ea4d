/*
 * Keeps the navigation switches as a mutable set of flags; each has a default at its declaration
 * and is read and changed through getters and setters. Most entries are independent of one
 * another. Two setters touch more than one field, though. setUseInnerVoice sets the inner-voice
 * and text-callback flags together. setMultipleRouteNaviModeSwitch writes the driving, riding and
 * walking alternative-route flags at once, and isMultipleRouteNaviModeSwitch then picks one of
 * those three by travel mode.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

/**
 * 导航相关设置
 */
public class NaviGlobalSettings {

    public static final int AUDIO_FOCUS_DUCK_MUSIC = 0;             // 默认：音乐降低，和语音一起
    public static final int AUDIO_FOCUS_STOP_MUSIC = 1;             // 语音打断音乐

    private int mAudioFocusFlag = AUDIO_FOCUS_DUCK_MUSIC;           // 语音播报时音乐的处理方式
    /**
     * Defaults to on, while the riding and walking flags below default to off, so alternative
     * routes start enabled for every mode except riding and walking.
     */
    private boolean mMultipleRouteNaviModeSwitch = true;
    private boolean mMultipleRouteNaviModeSwitchRide = false;       // 备选路线内的骑行开关
    private boolean mMultipleRouteNaviModeSwitchWalk = false;       // 备选路线内的步行开关
    private boolean mIsCrossShowSwitch = true;                      // 是否显示img类型路口放大图
    private boolean mIsVectorCrossShowSwitch = true;                // 是否显示Vector类型路口放大图
    private boolean mIsInitTts = true;                              // 是否自动初始化tts内部播报
    /**
     * Changed only together with mIsCallBackText through setUseInnerVoice; neither flag has a
     * setter of its own.
     */
    private boolean mIsUseInnerVoice = true;
    private boolean mIsCallBackText = true;
    private boolean mIsPerformanceTest = false;                     // 性能测试开关，默认为关闭
    private boolean mAllowTtsOnCallSwitch = false;                  // 默认关闭接打电话时TTS
    /**
     * Stays null until setOceanCid runs, and getOceanCid returns it as stored.
     */
    private String mOceanCid = null;
    private boolean mIsAllowUseLocWhenNotNavigating = true;         // 非导航时是否允许使用定位
    private boolean mIsLightNaviEnabled = true;
    private boolean mIsAutoStopNaviWhenArrived = true;              // 到终点默认自动停止导航
    private boolean mIsAutoCar = false;
    private boolean mIsIOT = false;
    private boolean mIsSoHotfixEnable = false;                      // 引擎 so 热修复开关，由 horn 下发

    /**
     * Riding and walking each read their own flag; every other mode falls to the default branch
     * and reads the driving flag. A null mode throws NullPointerException, because a switch on a
     * null enum dereferences it.
     */
    public boolean isMultipleRouteNaviModeSwitch(NaviRouteMode mode) {
        switch (mode) {
            case Riding:
                return mMultipleRouteNaviModeSwitchRide;
            case Walking:
                return mMultipleRouteNaviModeSwitchWalk;
            default:
                return mMultipleRouteNaviModeSwitch;
        }
    }

    /**
     * Sets both voice flags in one call; for example (false, true) turns off the built-in voice
     * but keeps isCallBackTtsText true.
     */
    public void setUseInnerVoice(boolean isUseInnerVoice, boolean isCallBackText) {
        mIsUseInnerVoice = isUseInnerVoice;
        mIsCallBackText = isCallBackText;
    }

    public boolean getIsAllowUseLocWhenNotNavigating() {
        return mIsAllowUseLocWhenNotNavigating;
    }

    public boolean getIsAutoCar() {
        return mIsAutoCar;
    }

    public boolean getIsIOT() {
        return mIsIOT;
    }

    public boolean getIsLightNaviEnabled() {
        return mIsLightNaviEnabled;
    }

    public boolean getIsUseInnerVoice() {
        return mIsUseInnerVoice;
    }

    public boolean getNaviAllowTtsOnCallSwitch() {
        return mAllowTtsOnCallSwitch;
    }

    public boolean getNaviCrossSwitch() {
        return mIsCrossShowSwitch;
    }

    public int getNaviTtsAudioFocusFlag() {
        return mAudioFocusFlag;
    }

    public boolean getNaviVectorCrossSwitch() {
        return mIsVectorCrossShowSwitch;
    }

    public String getOceanCid() {
        return mOceanCid;
    }

    public boolean isAutoStopNaviWhenArrived() {
        return mIsAutoStopNaviWhenArrived;
    }

    public boolean isCallBackTtsText() {
        return mIsCallBackText;
    }

    public boolean isInitTts() {
        return mIsInitTts;
    }

    public boolean isPerformanceTest() {
        return mIsPerformanceTest;
    }

    public void setAutoCar(boolean isAutoCar) {
        mIsAutoCar = isAutoCar;
    }

    public void setInitTts(boolean isInitTts) {
        mIsInitTts = isInitTts;
    }

    public void setIsAllowUseLocWhenNotNavigating(boolean isAllowUseLoc) {
        mIsAllowUseLocWhenNotNavigating = isAllowUseLoc;
    }

    public void setIsAutoStopNaviWhenArrived(boolean isAutoStop) {
        mIsAutoStopNaviWhenArrived = isAutoStop;
    }

    public void setIsIOT(boolean isIOT) {
        mIsIOT = isIOT;
    }

    public void setIsLightNaviEnabled(boolean isLightNaviEnable) {
        mIsLightNaviEnabled = isLightNaviEnable;
    }

    /**
     * 设置备选路线开关，同时作用于行车、骑行和步行
     *
     * @param sw 备选路线开关
     */
    public void setMultipleRouteNaviModeSwitch(boolean sw) {
        // Overwrites all three per-mode flags, so a call replaces any earlier distinct riding or
        // walking value; there is no setter for a single mode.
        mMultipleRouteNaviModeSwitch = sw;
        mMultipleRouteNaviModeSwitchWalk = sw;
        mMultipleRouteNaviModeSwitchRide = sw;
    }

    public void setNaviAllowTtsOnCallSwitch(boolean allow) {
        mAllowTtsOnCallSwitch = allow;
    }

    public void setNaviCrossSwitch(boolean isCrossShowSwitch) {
        mIsCrossShowSwitch = isCrossShowSwitch;
    }

    /**
     * 设置语音播报时音乐的处理方式
     *
     * @param flag AUDIO_FOCUS_DUCK_MUSIC：音乐降低，和语音一起；
     *             AUDIO_FOCUS_STOP_MUSIC：语音打断音乐
     */
    public void setNaviTtsAudioFocusFlag(int flag) {
        // The value is stored exactly as given, so ints other than the two AUDIO_FOCUS constants
        // are not rejected, and getNaviTtsAudioFocusFlag returns them unchanged.
        mAudioFocusFlag = flag;
    }

    /**
     * 设置Vector放大图开关
     */
    public void setNaviVectorCrossSwitch(boolean isVectorCrossShowSwitch) {
        mIsVectorCrossShowSwitch = isVectorCrossShowSwitch;
    }

    public void setOceanCid(String cid) {
        mOceanCid = cid;
    }

    public void setPerformanceTest(boolean performanceFlag) {
        mIsPerformanceTest = performanceFlag;
    }

    public boolean isSoHotfixEnable() {
        return mIsSoHotfixEnable;
    }

    public void setSoHotfixEnable(boolean soHotfixEnable) {
        mIsSoHotfixEnable = soHotfixEnable;
    }
}
