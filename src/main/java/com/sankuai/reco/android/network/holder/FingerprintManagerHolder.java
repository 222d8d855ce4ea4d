/*
 * Creates, on first use, one FingerprintManager for the process, fed by a fixed information
 * provider. Double-checked locking on the volatile field makes concurrent first callers share a
 * single instance. The provider reports SntpClock time and the environment's uuid, and returns
 * constants for the key, channel, magic number and identifiers. It also returns an empty push
 * token, no accelerometer samples and a fixed location.
 */
package com.sankuai.reco.android.network.holder;

import android.annotation.SuppressLint;

import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.time.SntpClock;

import java.util.ArrayList;
import java.util.List;

public final class FingerprintManagerHolder {

    /**
     * The lint warning is suppressed because this static field keeps an object built from
     * ContextSingleton's context for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FingerprintManager fingerprintManager;

    public static FingerprintManager getFingerprintManager() {
        if (fingerprintManager == null) {
            synchronized (FingerprintManagerHolder.class) {
                if (fingerprintManager == null) {
                    fingerprintManager = new FingerprintManager(ContextSingleton.getContext(), new MovieFingerprintInfoProvider());
                }
            }
        }
        return fingerprintManager;
    }

    static class MovieFingerprintInfoProvider implements FingerprintInfoProvider {

        @Override
        public long getTimestamp() {
            // Time comes from SntpClock rather than the device clock.
            return SntpClock.currentTimeMillis();
        }

        @Override
        public String key() {
            return "YOUR_FINGERPRINT_KEY";
        }

        @Override
        public String getUUID() {
            // The uuid is read from the environment on every call, not cached here.
            return NetEnvironmentHolder.getEnvironment().uuid();
        }

        @Override
        public String getChannel() {
            return "pickgoods";
        }

        @Override
        public String getPushToken() {
            return "";
        }

        @Override
        public List<AccelerometerInfo> getAccelerometerInfos() {
            // A fresh empty list is returned on each call, so no accelerometer data is reported.
            List<AccelerometerInfo> list = new ArrayList<>();
            return list;
        }

        @Override
        public LocationInfo getLocationInfo() {
            return new LocationInfo(-1.0D, -1.0D);
        }

        @Override
        public String getMagicNumber() {
            return "609328129";
        }

        @Override
        public String dpid() {
            return "DP";
        }

        @Override
        public String source() {
            return "DP";
        }

        @Override
        public String business() {
            return "DP";
        }
    }
}
