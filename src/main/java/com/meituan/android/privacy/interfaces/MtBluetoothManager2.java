/*
 * Offers the same three queries as MtBluetoothManager, each taking a reason string first, with the
 * same permission labels. The connection-state read is named getConnectionStateForDevice here.
 */
package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface MtBluetoothManager2 {
    @RequiresPermission("BlueTooth")
    int getConnectionStateForDevice(String reason, BluetoothDevice device, int profile);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    List<BluetoothDevice> getDevicesMatchingConnectionStates(String reason, int profile, int[] states);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    List<BluetoothDevice> getConnectedDevices(String reason, int profile);
}
