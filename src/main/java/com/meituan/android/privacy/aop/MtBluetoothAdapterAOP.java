/*
 * Lazily creates one process-wide MtBluetoothAdapter through Privacy with the hook tag and sends
 * Bluetooth address requests to it, returning an empty string while no adapter exists.
 */
package com.meituan.android.privacy.aop;

import android.bluetooth.BluetoothAdapter;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.Privacy;

public class MtBluetoothAdapterAOP {
    private static final String hookTag = "privacy-hook";
    private static volatile MtBluetoothAdapter instance;

    public static MtBluetoothAdapter getInstance() {
        if (instance == null) {
            synchronized (MtBluetoothAdapterAOP.class) {
                if (instance == null) {
                    // No context is needed here, so creation is tried on the first call; a null
                    // result is not cached and creation is tried again later.
                    instance = Privacy.createBluetoothAdapter(hookTag);
                }
            }
        }
        return instance;
    }

    public static String getAddress2(BluetoothAdapter origClz) {
        return getInstance() == null ? "" : getInstance().getAddress();
    }
}
