/*
 * Wraps three BluetoothManager queries with no reason argument. The connection-state read is
 * labelled BlueTooth, and both device-list reads are also labelled BlueTooth.admin.
 */
package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface MtBluetoothManager {

    @RequiresPermission("BlueTooth")
    int getConnectionState(BluetoothDevice device, int profile);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    List<BluetoothDevice> getConnectedDevices(int profile);
}
