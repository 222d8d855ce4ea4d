/*
 * Routes LocationManager GPS status and last-known-location requests to a lazily built
 * MtLocationManager, created through Privacy with the hook tag. The manager is built on first use
 * once PrivacyProxy has a context and is reused after that. Until then, both hooks return null
 * without calling the system.
 */
package com.meituan.android.privacy.aop;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.android.privacy.interfaces.MtLocationManager;
import com.meituan.android.privacy.interfaces.Privacy;

public class MtLocationManagerAOP {

    private static final String hookTag = "privacy-hook";
    /**
     * volatile so that the unlocked null check in getInstance sees a fully published instance.
     */
    private static volatile MtLocationManager instance;

    /**
     * Returns null without caching while PrivacyProxy.getContext() is null, so every later call tries
     * again. Once built, the instance is kept for the process.
     */
    public static MtLocationManager getInstance() {
        if (instance == null) {
            synchronized (MtLocationManagerAOP.class) {
                if (instance == null) {
                    if (PrivacyProxy.getContext() == null) {
                        return null;
                    }
                    instance = Privacy.createLocationManager(PrivacyProxy.getContext(), hookTag);
                }
            }
        }
        return instance;
    }

    public static GpsStatus getGpsStatus(LocationManager origClz, @Nullable GpsStatus status) {
        // getInstance is called twice here; once the first call returns non-null, the second
        // returns the same cached object.
        return getInstance() == null ? null : getInstance().getGpsStatus(status);
    }

    public static Location getLastKnownLocation(LocationManager origClz, String provider) {
        return getInstance() == null ? null : getInstance().getLastKnownLocation(provider);
    }
}
