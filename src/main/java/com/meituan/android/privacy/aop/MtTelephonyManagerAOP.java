/*
 * Routes TelephonyManager identity, cell and SIM queries to a shared MtTelephonyManager, built
 * through Privacy with the hook tag once PrivacyProxy has a context. Until then each hook returns
 * a fallback without touching the system: an empty string for identifiers, null for cell location
 * and service state, a new empty list for cell info, and no callback for cell info updates.
 * getSecureSetting stands apart: it blanks only the android_id key and passes every other secure
 * setting name straight to Settings.Secure.
 */
package com.meituan.android.privacy.aop;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MtTelephonyManagerAOP {
    private static final String hookTag = "privacy-hook";
    private static volatile MtTelephonyManager instance;

    /**
     * Lazily built once PrivacyProxy.getContext() is non-null. Until then this returns null uncached, and
     * every hook below falls back to an empty value.
     */
    public static MtTelephonyManager getInstance() {
        if (instance == null) {
            synchronized (MtTelephonyManagerAOP.class) {
                if (instance == null) {
                    if (PrivacyProxy.getContext() == null) {
                        return null;
                    }
                    instance = Privacy.createTelephonyManager(PrivacyProxy.getContext(), hookTag);
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void requestCellInfoUpdate2(TelephonyManager origClz, @NonNull Executor executor, @NonNull TelephonyManager.CellInfoCallback callback) {
        // With no manager, the callback is never invoked, so a caller waiting on it gets no
        // result.
        if (getInstance() != null) {
            getInstance().requestCellInfoUpdate(executor, callback);
        }
    }

    public static List<CellInfo> getAllCellInfo2(TelephonyManager origClz) {
        return getInstance() == null ? new ArrayList<>() : getInstance().getAllCellInfo();
    }

    public static CellLocation getCellLocation2(TelephonyManager origClz) {
        return getInstance() == null ? null : getInstance().getCellLocation();
    }

    public static String getDeviceId2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getDeviceId();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String getDeviceIdForSlot(TelephonyManager origClz, int slotIndex) {
        return getInstance() == null ? "" : getInstance().getDeviceId(slotIndex);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String getImei2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getImei();
    }

    public static String getLine1Number2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getLine1Number();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String getMeid2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getMeid();
    }

    /**
     * Takes no TelephonyManager argument, unlike the other hooks here.
     */
    public static String getSerial2() {
        return getInstance() == null ? "" : getInstance().getSerial();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static ServiceState getServiceState2(TelephonyManager origClz) {
        return getInstance() == null ? null : getInstance().getServiceState();
    }

    public static String getSimOperator2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getSimOperator();
    }

    public static String getSimSerialNumber2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getSimSerialNumber();
    }

    public static String getSubscriberId2(TelephonyManager origClz) {
        return getInstance() == null ? "" : getInstance().getSubscriberId();
    }

    public static String getSecureSetting(ContentResolver contentResolver, String name) {
        // Exact, case-sensitive match: "android_id" returns "" and never reaches Settings.Secure,
        // while a null name fails the equals check and is passed through.
        if("android_id".equals(name)) return "";
        return Settings.Secure.getString(contentResolver, name);
    }

}
