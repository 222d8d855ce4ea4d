/*
 * Forwards GNSS, NMEA and legacy GPS status calls to an MtLocationManager. The four GNSS and NMEA
 * methods run only on API level 24 (Android N) or newer and silently do nothing below it. The
 * three GpsStatus methods forward on every level.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.OnNmeaMessageListener;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtLocationManager;

@Keep
public class MtLocationManagerProxy {
    private final MtLocationManager mMtLocationManager;

    public MtLocationManagerProxy(MtLocationManager mtLocationManager) {
        mMtLocationManager = mtLocationManager;
    }

    public void addNmeaListener(@NonNull OnNmeaMessageListener listener) {
        // OnNmeaMessageListener and GnssStatus.Callback exist only from API 24, so the guard keeps
        // older devices from reaching these calls; on such devices the listener is simply never
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMtLocationManager.addNmeaMessageListener(listener);
        }
    }

    public void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMtLocationManager.registerGnssStatusCallback(callback);
        }
    }

    public void removeNmeaListener(@NonNull OnNmeaMessageListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMtLocationManager.removeNmeaMessageListener(listener);
        }
    }

    public void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMtLocationManager.unregisterGnssStatusCallback(callback);
        }
    }


    /**
     * Unlike the GNSS methods above, these GpsStatus calls carry no API-level guard; the boolean
     * comes straight from the wrapped manager.
     */
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return mMtLocationManager.addGpsStatusListener(listener);
    }

    public GpsStatus getGpsStatus(@Nullable GpsStatus status) {
        return mMtLocationManager.getGpsStatus(status);
    }

    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        mMtLocationManager.removeGpsStatusListener(listener);
    }
}
