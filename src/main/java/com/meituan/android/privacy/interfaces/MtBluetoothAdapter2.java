/*
 * Exposes BluetoothAdapter operations in which every permission-annotated method takes a reason
 * string as its first argument, so the reason travels with each call. Enabling, disabling,
 * advertising, stopping LE scans and cancelling discovery are labelled BlueTooth.admin, and state
 * and name reads are labelled BlueTooth. Discovery and LE scan starts combine BlueTooth,
 * BlueTooth.admin and Locate.once. getAddress also names Phone.read.
 */
package com.meituan.android.privacy.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public interface MtBluetoothAdapter2 {
    @RequiresPermission("BlueTooth.admin")
    boolean enable(String reason);

    @RequiresPermission("BlueTooth.admin")
    boolean disable(String reason);

    @RequiresPermission("BlueTooth")
    boolean isEnabled(String reason);

    @RequiresPermission("BlueTooth")
    boolean getProfileProxy(String reason, Context context, BluetoothProfile.ServiceListener listener, int profile);

    /**
     * closeProfileProxy, isOffloadedScanBatchingSupported, isLe2MPhySupported and
     * checkBluetoothAddress carry neither a permission annotation nor a reason parameter.
     */
    void closeProfileProxy(int profile, BluetoothProfile proxy);

    @RequiresPermission("BlueTooth.admin")
    BluetoothLeAdvertiser getBluetoothLeAdvertiser(String reason);

    /**
     * Both listen methods declare IOException, so socket setup failures reach the caller.
     */
    @RequiresPermission("BlueTooth")
    BluetoothServerSocket listenUsingRfcommWithServiceRecord(String reason, String name, UUID uuid) throws IOException;

    @RequiresPermission("BlueTooth")
    BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String reason, String name, UUID uuid) throws IOException;

    boolean isOffloadedScanBatchingSupported();

    boolean isLe2MPhySupported();

    @RequiresPermission("BlueTooth")
    int getProfileConnectionState(String reason, int profile);

    @RequiresPermission(allOf = {"BlueTooth", "Phone.read"})
    String getAddress(String reason);

    /**
     * Returns the first MtBluetoothLeScanner interface, whose methods take no reason. It is marked
     * for API 21 and above.
     */
    @RequiresApi(api = 21)
    MtBluetoothLeScanner getBluetoothLeScanner(String reason);

    @RequiresPermission("BlueTooth")
    String getName(String reason);

    @RequiresPermission("BlueTooth")
    boolean isDiscovering(String reason);

    @RequiresPermission("BlueTooth")
    int getState(String reason);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    boolean startDiscovery(String reason);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    boolean startLeScan(String reason, BluetoothAdapter.LeScanCallback callback);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    boolean startLeScanWithUuids(String reason, UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    Set<BluetoothDevice> getBondedDevices(String reason);

    @RequiresPermission("BlueTooth.admin")
    void stopLeScan(String reason, BluetoothAdapter.LeScanCallback callback);

    @RequiresPermission("BlueTooth.admin")
    boolean cancelDiscovery(String reason);

    boolean checkBluetoothAddress(String address);

    /**
     * The two remote-device lookups differ only in argument type: one takes a byte array, the
     * other a String.
     */
    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    BluetoothDevice getRemoteDevice(String reason, byte[] address);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin"})
    BluetoothDevice getRemoteDeviceByName(String reason, String name);
}
