package com.meituan.android.privacy.interfaces;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Telephony access through the privacy layer. Device identifiers answer "" and cell data answers
 * empty values when the app may not read them.
 */
public interface MtTelephonyManager {

    void requestCellInfoUpdate(Executor executor, TelephonyManager.CellInfoCallback callback);

    List<CellInfo> getAllCellInfo();

    CellLocation getCellLocation();

    String getDeviceId();

    String getDeviceId(int slotIndex);

    String getImei();

    String getLine1Number();

    String getMeid();

    String getSerial();

    ServiceState getServiceState();

    String getSimOperator();

    String getSimSerialNumber();

    String getSubscriberId();

    String getNetworkOperatorName();

    int getNetworkType();

    String getAndroidId();

    void listen(PhoneStateListener listener, int events);
}
