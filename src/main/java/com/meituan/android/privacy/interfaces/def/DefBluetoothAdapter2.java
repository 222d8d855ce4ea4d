/*
 * Implements MtBluetoothAdapter2 by passing calls to the default BluetoothAdapter, captured once
 * at construction. On a device without Bluetooth that adapter is null, and the methods then return
 * a fallback instead of throwing: false for boolean queries, null for objects, STATE_OFF for
 * getState and 0 for profile connection state. The leading string arguments are not passed to the
 * adapter; only getBluetoothLeScanner hands its string on, to MtBluetoothLeScannerImpl.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.aop.MtBluetoothAdapterAOP;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter2;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import com.meituan.android.privacy.proxy.MtBluetoothLeScannerImpl;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class DefBluetoothAdapter2 implements MtBluetoothAdapter2 {

    private final BluetoothAdapter adapter;

    public DefBluetoothAdapter2() {
        // getDefaultAdapter returns null on hardware without Bluetooth. That null is what every
        // adapter check below guards against.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        if (adapter != null) {
            adapter.closeProfileProxy(profile, proxy);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopLeScan(String str, BluetoothAdapter.LeScanCallback callback) {
        if (adapter != null) {
            // Stops only the scan that was started with this same callback instance.
            adapter.stopLeScan(callback);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean disable(String str) {
        // The short-circuit keeps adapter.disable from running on a null adapter. The result is
        // false when there is no adapter or when the request was refused.
        return adapter != null && adapter.disable();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean enable(String str) {
        return adapter != null && adapter.enable();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean startDiscovery(String str) {
        return adapter != null && adapter.startDiscovery();
    }

    @Override
    public boolean checkBluetoothAddress(String address) {
        // This is a static format check, so it works with no adapter present. The platform expects
        // upper-case hex pairs separated by colons.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isDiscovering(String str) {
        return adapter != null && adapter.isDiscovering();
    }

    @Override
    @Nullable
    public BluetoothDevice getRemoteDevice(String str, byte[] address) {
        // The platform throws IllegalArgumentException if the array is not six bytes long.
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }

    @Override
    @SuppressLint("MissingPermission")
    @Nullable
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String str, String name, UUID uuid) throws IOException {
        return adapter == null ? null : adapter.listenUsingRfcommWithServiceRecord(name, uuid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getName(String str) {
        return adapter == null ? null : adapter.getName();
    }

    @Override
    @SuppressLint("MissingPermission")
    public int getState(String str) {
        // Returning STATE_OFF lets callers treat missing hardware the same as Bluetooth being
        // switched off.
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean startLeScanWithUuids(String str, UUID[] uuids, BluetoothAdapter.LeScanCallback callback) {
        // Only devices advertising the given service UUIDs are reported to the callback.
        return adapter != null && adapter.startLeScan(uuids, callback);
    }

    @Override
    @Nullable
    public BluetoothDevice getRemoteDeviceByName(String str, String address) {
        // The platform throws IllegalArgumentException for a string that is not a valid address.
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }

    @Override
    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    public boolean isLe2MPhySupported() {
        return adapter != null && adapter.isLe2MPhySupported();
    }

    @Override
    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public boolean isOffloadedScanBatchingSupported() {
        return adapter != null && adapter.isOffloadedScanBatchingSupported();
    }

    @Override
    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public MtBluetoothLeScanner getBluetoothLeScanner(String str) {
        // Built without consulting the adapter, so a scanner object is returned even when
        // Bluetooth is absent.
        return new MtBluetoothLeScannerImpl(str);
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getAddress(String str) {
        // The address is read through MtBluetoothAdapterAOP.getAddress2 rather than from the
        // adapter directly.
        return adapter == null ? null : MtBluetoothAdapterAOP.getAddress2(adapter);
    }

    @Override
    public boolean getProfileProxy(String str, Context context, BluetoothProfile.ServiceListener listener, int profile) {
        // A true result means binding has started; the proxy arrives later through
        // listener.onServiceConnected.
        return adapter != null && adapter.getProfileProxy(context, listener, profile);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean cancelDiscovery(String str) {
        return adapter != null && adapter.cancelDiscovery();
    }

    @Override
    @SuppressLint("MissingPermission")
    @Nullable
    public BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String str, String name, UUID uuid) throws IOException {
        return adapter == null ? null : adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
    }

    @Override
    @SuppressLint("MissingPermission")
    public Set<BluetoothDevice> getBondedDevices(String str) {
        // Returns null rather than an empty set when there is no adapter, so callers must handle
        // both cases.
        return adapter == null ? null : adapter.getBondedDevices();
    }

    @Override
    @SuppressLint("MissingPermission")
    public int getProfileConnectionState(String str, int profile) {
        // 0 equals BluetoothProfile.STATE_DISCONNECTED.
        return adapter == null ? 0 : adapter.getProfileConnectionState(profile);
    }

    @Override
    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public BluetoothLeAdvertiser getBluetoothLeAdvertiser(String identifier) {
        // The platform also returns null when Bluetooth is off or the chip does not support
        // advertising.
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean startLeScan(String id, BluetoothAdapter.LeScanCallback callback) {
        return adapter != null && adapter.startLeScan(callback);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isEnabled(String str) {
        return adapter != null && adapter.isEnabled();
    }
}
