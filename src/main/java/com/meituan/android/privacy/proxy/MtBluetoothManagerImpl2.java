/*
 * Answers Bluetooth connection queries from the system BluetoothManager. Each platform call runs
 * inside MtSystemCallManager.executeSystemCall, together with an identifier string, the caller's
 * package name and a list of permission names. The manager is looked up once from the application
 * context. If that lookup fails, every method returns its default without calling
 * executeSystemCall. Only the single-device query replaces a null result; the two list queries
 * return what executeSystemCall returns.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.MtBluetoothManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙接口管理类实现, 通过 MtSystemCallManager 鉴权后调用系统 BluetoothManager。
 */

public class MtBluetoothManagerImpl2 implements MtBluetoothManager2 {
    /**
     * Null if the service lookup threw or gave no service. Each query checks it first.
     */
    private BluetoothManager bluetoothManager;
    /**
     * One per instance, shared by all three queries.
     */
    private final MtSystemCallManager systemCallManager = new MtSystemCallManager();

    public MtBluetoothManagerImpl2(@NonNull Context context) {
        try {
            // The application context keeps the stored manager from holding a reference to an
            // Activity passed in.
            bluetoothManager = (BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        } catch (Exception e) {
            // Failures are only logged. The constructor does not throw, and the queries fall back
            // to defaults.
            Log.e("MtBluetoothMgrImpl2", e.toString());
        }

    }



    @SuppressLint("MissingPermission")
    @Override
    public int getConnectionStateForDevice(String packageName, final BluetoothDevice device, final int profile) {
        if (bluetoothManager == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        // The anonymous SystemCall delays the platform call until executeSystemCall calls it. This
        // query passes one permission name and false.
        final Integer ret = systemCallManager.executeSystemCall("bluetooth.gCState",
            packageName,
            new String[] { "BlueTooth" }, new MtSystemCallManager.SystemCall<Integer>() {
            @Override
            public Integer call() {
                return bluetoothManager.getConnectionState(device, profile);
            }
        }, false);
        // A null Integer becomes STATE_DISCONNECTED. Returning it directly to the int return type
        // would unbox it and throw NullPointerException.
        return ret != null
            ? ret
            : BluetoothProfile.STATE_DISCONNECTED;
    }



    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(String packageName, final int profile, final int[] states) {
        if (bluetoothManager == null) {
            return new ArrayList<>();
        }
        // Passes two permission names, unlike the state query. The result is returned as is, with
        // no empty-list substitute.
        return systemCallManager.executeSystemCall("bluetooth.gDMCStates",
            packageName,
            new String[] { "BlueTooth", "BlueTooth.admin" },
            new MtSystemCallManager.SystemCall<List<BluetoothDevice>>() {
                @Override
                public List<BluetoothDevice> call() {
                    return bluetoothManager.getDevicesMatchingConnectionStates(profile, states);
                }
            }, false);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getConnectedDevices(String packageName, final int profile) {
        if (bluetoothManager == null) {
            return new ArrayList<>();
        }
        // Uses the same permission pair as the matching-states query. Only the profile reaches the
        // platform call.
        return systemCallManager.executeSystemCall("bluetooth.gCDevices",
            packageName,
            new String[] { "BlueTooth", "BlueTooth.admin" },
            new MtSystemCallManager.SystemCall<List<BluetoothDevice>>() {
                @Override
                public List<BluetoothDevice> call() {
                    return bluetoothManager.getConnectedDevices(profile);
                }
            }, false);
    }

}
