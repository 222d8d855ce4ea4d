/*
 * Captures version details for a recording: SDK version, build time and commit fixed in the
 * fields, the device description, and the navigation engine and turn-by-turn versions fetched from
 * the Navigator singleton when the object is constructed. If fetching those versions throws, the
 * error is logged and the affected fields stay null, so construction itself never fails for that
 * reason.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;
import com.meituan.sankuai.navisdk.playback.utils.DeviceUtils;
import com.sankuai.andytools.LogUtils;

/**
 * 版本信息
 */
@Keep
public class VersionInfoPlayBack extends BaseRecordData {

    private static final String TAG = VersionInfoPlayBack.class.getSimpleName();

    /**
     * These three values are fixed in the source and do not change at runtime.
     */
    public String navSdkVersion = "5.7.200.1.4";
    public String buildTime = "2025-10-24 10:41";
    public String gitCommit = "98f570b";
    public String naviEngineVersion;
    public String tbtVersion;
    /**
     * This field initializer runs before the constructor body, so the device info is gathered on
     * every construction.
     */
    public String deviceInfo = DeviceUtils.getDeviceInfo();

    public VersionInfoPlayBack() {
        // Both calls share one try block, so if the engine version lookup throws, the turn-by-turn
        // version is not fetched either.
        try {
            naviEngineVersion = Navigator.getInstance().getNaviEngineVersion();
            tbtVersion = Navigator.getInstance().getTbtManager().getVersion();
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "VersionInfoPlayBack() called" + e);
        }
    }

    @Override
    public String toString() {
        // naviEngineVersion is not part of the printed text.
        return "VersionInfoPlayBack{" +
                ", navSdkVersion='" + navSdkVersion + '\'' +
                ", buildTime='" + buildTime + '\'' +
                ", gitCommit='" + gitCommit + '\'' +
                ", tbtVersion='" + tbtVersion + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                '}';
    }

}
