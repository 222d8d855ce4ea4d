package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.RequiresApi;

import java.util.Set;

/**
 * The Bluetooth adapter as the privacy SDK hands it out: created for one reason (the caller's
 * business name), so no call takes a reason. Calls whose privacy permissions are not granted
 * return the "no Bluetooth" answer.
 */
public interface MtBluetoothAdapter {
    @RequiresPermission("BlueTooth")
    boolean isEnabled();

    @RequiresPermission("BlueTooth")
    int getState();

    @RequiresPermission("BlueTooth")
    boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile);

    void closeProfileProxy(int profile, BluetoothProfile proxy);

    @RequiresPermission("BlueTooth")
    int getProfileConnectionState(int profile);

    @RequiresPermission(allOf = {"BlueTooth", "Phone.read"})
    String getAddress();

    @RequiresApi(api = 21)
    MtBluetoothLeScanner getBluetoothLeScanner();

    boolean isOffloadedScanBatchingSupported();

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    Set<BluetoothDevice> getBondedDevices();

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    BluetoothDevice getRemoteDevice(String address);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    boolean startLeScan(BluetoothAdapter.LeScanCallback callback);

    @RequiresPermission("BlueTooth.admin")
    void stopLeScan(BluetoothAdapter.LeScanCallback callback);
}
