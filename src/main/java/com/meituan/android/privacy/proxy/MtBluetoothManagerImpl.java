/*
 * Forwards three Bluetooth connection queries to an MtBluetoothManager2 built from the context,
 * with the stored package name first. The delegate is created only for a non-null context. Without
 * it, a single-device query returns disconnected and the device-list queries return a new empty
 * list.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.MtBluetoothManager;
import com.meituan.android.privacy.interfaces.MtBluetoothManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙接口管理类代理, 委托给 MtBluetoothManagerImpl2, 不可用时返回默认值。
 */
public class MtBluetoothManagerImpl implements MtBluetoothManager {

    private final String packageName;
    /**
     * Stays null when the constructor gets a null context, which picks the default branch in every
     * method.
     */
    private MtBluetoothManager2 delegate;

    public MtBluetoothManagerImpl(@NonNull Context context, @NonNull String packageName) {
        this.packageName = packageName;
        if (context != null) {
            this.delegate = new MtBluetoothManagerImpl2(context);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getConnectionState(BluetoothDevice device, int profile) {
        // Callers cannot tell a missing delegate from a device that really is disconnected.
        return delegate == null ? BluetoothProfile.STATE_DISCONNECTED : delegate.getConnectionStateForDevice(packageName,device, profile);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
        // A new mutable list on each call, so a caller that changes it does not affect later
        // results.
        return delegate == null ? new ArrayList<>() : delegate.getDevicesMatchingConnectionStates(packageName,profile, states);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<BluetoothDevice> getConnectedDevices(int profile) {
        return delegate == null ? new ArrayList<>() : delegate.getConnectedDevices(packageName,profile);
    }

}
