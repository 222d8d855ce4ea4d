/*
 * Gives privacy-layer callers telephony data and device identifiers by forwarding to the system
 * TelephonyManager. Each call first checks that the app itself holds the needed runtime permission
 * and that the platform version has the method. Identifier getters fall back to an empty string,
 * and object getters fall back to null or an empty list. A SecurityException from the platform is
 * caught and turned into the same fallback, so no getter throws for a missing permission. The
 * helpers granted, canReadPhone and canLocate hold the permission logic shared by the getters.
 */
package com.meituan.android.privacy.interfaces.def;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.meituan.android.privacy.interfaces.MtTelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Default telephony manager: forwards to the system TelephonyManager when the app holds the
 * permission the call needs; otherwise, or when the system refuses, answers "" / empty values.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
@SuppressWarnings("deprecation")
public class DefTelephonyManager extends DefBaseMgr implements MtTelephonyManager {

    private final TelephonyManager telephonyManager;

    public DefTelephonyManager(Context context, String name) {
        super(context, name);
        this.telephonyManager = this.context == null ? null
                : (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private boolean granted(String permission) {
        // checkCallingOrSelfPermission reports the app's own grant when not serving an IPC call; a
        // null context counts as not granted.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean canReadPhone() {
        return telephonyManager != null && granted(Manifest.permission.READ_PHONE_STATE);
    }

    private boolean canLocate() {
        // Either fine or coarse location is enough for the cell-info calls.
        return telephonyManager != null && (granted(Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private static String orEmpty(String value) {
        // Maps a null platform value to the empty string, so identifier getters never return null.
        return value == null ? "" : value;
    }

    @Override
    public void requestCellInfoUpdate(Executor executor, TelephonyManager.CellInfoCallback callback) {
        // This method needs Android Q. When the guard fails or the platform throws
        // SecurityException, the callback is never invoked, so a caller waiting on it gets
        // nothing.
        if (canLocate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                telephonyManager.requestCellInfoUpdate(executor, callback);
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public List<CellInfo> getAllCellInfo() {
        if (canLocate()) {
            try {
                List<CellInfo> list = telephonyManager.getAllCellInfo();
                if (list != null) {
                    return list;
                }
            } catch (SecurityException ignored) {
            }
        }
        // A null list from the platform and a refused call both end as a new empty list.
        return new ArrayList<>();
    }

    @Override
    public CellLocation getCellLocation() {
        if (canLocate()) {
            try {
                return telephonyManager.getCellLocation();
            } catch (SecurityException ignored) {
            }
        }
        return null;
    }

    @Override
    public String getDeviceId() {
        try {
            return canReadPhone() ? orEmpty(telephonyManager.getDeviceId()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getDeviceId(int slotIndex) {
        try {
            // The slot overload exists from Android M, so older versions answer "" even when the
            // permission is held.
            return canReadPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? orEmpty(telephonyManager.getDeviceId(slotIndex)) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getImei() {
        try {
            return canReadPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? orEmpty(telephonyManager.getImei()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getLine1Number() {
        try {
            return canReadPhone() ? orEmpty(telephonyManager.getLine1Number()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getMeid() {
        try {
            return canReadPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? orEmpty(telephonyManager.getMeid()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getSerial() {
        try {
            // Reads Build.getSerial, so it needs no TelephonyManager, only READ_PHONE_STATE and
            // Android O or newer.
            return granted(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? orEmpty(Build.getSerial()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public ServiceState getServiceState() {
        try {
            return canReadPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getServiceState() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public String getSimOperator() {
        // No permission check here: the operator code is read whenever a manager exists, with null
        // mapped to "".
        return telephonyManager == null ? "" : orEmpty(telephonyManager.getSimOperator());
    }

    @Override
    public int getNetworkType() {
        try {
            // From Android N the data network type is reported, and before that the older
            // getNetworkType. For example, on Android M with the permission the legacy value is
            // returned; without the permission the result is NETWORK_TYPE_UNKNOWN.
            return canReadPhone() ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? telephonyManager.getDataNetworkType()
                    : telephonyManager.getNetworkType()) : TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    @Override
    public String getAndroidId() {
        // Reads the Android ID from secure settings; this path needs neither a TelephonyManager
        // nor a permission, only a context.
        return context == null ? ""
                : orEmpty(android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
    }

    @Override
    public String getSimSerialNumber() {
        try {
            return canReadPhone() ? orEmpty(telephonyManager.getSimSerialNumber()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getSubscriberId() {
        try {
            return canReadPhone() ? orEmpty(telephonyManager.getSubscriberId()) : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public String getNetworkOperatorName() {
        return telephonyManager == null ? "" : orEmpty(telephonyManager.getNetworkOperatorName());
    }

    @Override
    public void listen(PhoneStateListener listener, int events) {
        // listen makes no permission check here. If the platform refuses the requested events with
        // SecurityException, the registration is dropped silently.
        if (telephonyManager == null) {
            return;
        }
        try {
            telephonyManager.listen(listener, events);
        } catch (SecurityException ignored) {
        }
    }
}
