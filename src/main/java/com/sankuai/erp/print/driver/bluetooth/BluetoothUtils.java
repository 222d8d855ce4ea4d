/*
 * Wraps an Android BluetoothDevice as an IBluetoothDevice, so callers see only its class, bond
 * state, address and name.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {
    /**
     * Returns null for null input; the wrapper reads each value from the device on every call, so
     * it reflects later bond or name changes.
     */
    static IBluetoothDevice wrap(final BluetoothDevice device) {
        if (device == null) {
            return null;
        }

        return new IBluetoothDevice() {
            @Override
            public BluetoothClass getBluetoothClass() {
                return device.getBluetoothClass();
            }

            @Override
            public boolean isBonded() {
                // True only for BOND_BONDED; a device that is still bonding counts as not bonded.
                return device.getBondState() == BluetoothDevice.BOND_BONDED;
            }

            @Override
            public String getAddress() {
                return device.getAddress();
            }

            @Override
            public String getName() {
                return device.getName();
            }
        };
    }
}
