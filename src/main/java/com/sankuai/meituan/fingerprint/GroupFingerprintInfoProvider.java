/*
 * Each method answers at call time from static config or singletons and holds no state of its own;
 * "group" serves as both the source and the business label, and dpid and push token are empty
 * strings rather than null.
 */
package com.sankuai.meituan.fingerprint;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.time.SntpClock;
import com.meituan.uuid.GetUUID;

import java.util.List;

/**
 * The app's fingerprint data: its uuid and channel, the accelerometer samples kept in
 * FingerprintConfig and FingerprintConfig's version as the magic number; no location is known here.
 */
public class GroupFingerprintInfoProvider implements FingerprintInfoProvider {

    @Override
    public String source() {
        return "group";
    }

    @Override
    public String key() {
        return FingerprintConfig.publicKeyModulus;
    }

    @Override
    public String business() {
        return "group";
    }

    @Override
    public String dpid() {
        return "";
    }

    @Override
    public String getUUID() {
        // Reads the uuid on each call from GetUUID, using the app-wide context from
        // ContextSingleton.
        return GetUUID.getInstance().getUUID(ContextSingleton.getContext());
    }

    @Override
    public String getChannel() {
        return BaseConfig.channel;
    }

    @Override
    public String getPushToken() {
        return "";
    }

    @Override
    public long getTimestamp() {
        // The timestamp comes from SntpClock rather than the device clock.
        return SntpClock.currentTimeMillis();
    }

    @Override
    public String getMagicNumber() {
        // The version is sent as its decimal string.
        return String.valueOf(FingerprintConfig.VERSION);
    }

    @Override
    public LocationInfo getLocationInfo() {
        return null;
    }

    @Override
    public List<AccelerometerInfo> getAccelerometerInfos() {
        // Returns FingerprintConfig's list itself, so samples added there later are seen by the
        // library.
        return FingerprintConfig.accelerometerInfos;
    }
}
