/*
 * Narrow read-only view of a Bluetooth device, produced by BluetoothUtils.wrap.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.bluetooth.BluetoothClass;

public interface IBluetoothDevice {
    BluetoothClass getBluetoothClass();
    boolean isBonded();
    String getAddress();
    String getName();
}
