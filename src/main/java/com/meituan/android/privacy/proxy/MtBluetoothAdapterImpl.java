/*
 * Wraps a system BluetoothAdapter so that most calls first pass MtSystemCallManager's permission
 * check, with this package name as the business id. Each guarded call names its own key and
 * permission list and runs the adapter method inside a SystemCall. None of them uses the result
 * cache, so every granted call reaches the adapter. A denied check yields null; the boolean and
 * int methods turn that into a default, and the object-returning methods hand the null to the
 * caller.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;

import java.util.Set;

/**
 * 蓝牙适配器代理, 通过 MtSystemCallManager 鉴权后调用系统 BluetoothAdapter; 未授权时返回默认值。
 */
public class MtBluetoothAdapterImpl implements MtBluetoothAdapter {

    private final BluetoothAdapter adapter;
    /**
     * Passed as the business id to every permission check.
     */
    private final String packageName;
    /**
     * This class's own manager; a permission guard is created on each call, so no outcome of a
     * check is kept between calls.
     */
    private final MtSystemCallManager systemCallManager = new MtSystemCallManager();

    public MtBluetoothAdapterImpl(@NonNull BluetoothAdapter adapter, @NonNull String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isEnabled() {
        // Needs only the "BlueTooth" permission.
        Boolean ret = systemCallManager.executeSystemCall("bluetooth.iEnabled", packageName,
            new String[] { "BlueTooth" }, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isEnabled();
            }
        }, false);
        // Checks for null before unboxing, so a denial returns false instead of throwing.
        return ret != null && ret;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getState() {
        Integer ret = systemCallManager.executeSystemCall("bluetooth.gState", packageName,
            new String[] { "BlueTooth" }, new MtSystemCallManager.SystemCall<Integer>() {
            @Override
            public Integer call() {
                return adapter.getState();
            }
        }, false);
        // A denial reports STATE_OFF, the same value as an adapter that is switched off.
        return ret != null ? ret : BluetoothAdapter.STATE_OFF;
    }

    @Override
    public boolean getProfileProxy(final Context context, final BluetoothProfile.ServiceListener listener, final int profile) {
        // On a denial the adapter is never asked, so this call returns false and gives the
        // listener no callback.
        Boolean ret = systemCallManager.executeSystemCall("bluetooth.gPProxy", packageName,
            new String[] { "BlueTooth" }, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getProfileProxy(context, listener, profile);
            }
        }, false);
        return ret != null && ret;
    }

    @Override
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        // Goes straight to the adapter with no permission check, so a proxy obtained earlier can
        // be closed even while the permission is denied.
        adapter.closeProfileProxy(profile, proxy);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getProfileConnectionState(final int profile) {
        Integer ret = systemCallManager.executeSystemCall("bluetooth.gPCState", packageName,
            new String[] { "BlueTooth" }, new MtSystemCallManager.SystemCall<Integer>() {
            @Override
            public Integer call() {
                return adapter.getProfileConnectionState(profile);
            }
        }, false);
        // A denial reports STATE_DISCONNECTED.
        return ret != null ? ret : BluetoothProfile.STATE_DISCONNECTED;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String getAddress() {
        // Needs both "BlueTooth" and "Phone.read". The check loop stops at the first denied one,
        // and the caller gets null.
        return systemCallManager.executeSystemCall("bluetooth.gAddress", packageName,
            new String[] { "BlueTooth", "Phone.read" }, new MtSystemCallManager.SystemCall<String>() {
            @Override
            public String call() {
                return adapter.getAddress();
            }
        }, false);
    }

    @Override
    public MtBluetoothLeScanner getBluetoothLeScanner() {
        // Returns a new scanner wrapper on each call, carrying the same package name; no
        // permission is checked here.
        return new MtBluetoothLeScannerImpl(packageName);
    }

    @Override
    public boolean isOffloadedScanBatchingSupported() {
        // No check: the value is read straight from the adapter.
        return adapter.isOffloadedScanBatchingSupported();
    }

    @SuppressLint("MissingPermission")
    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        // Needs "BlueTooth" and "BlueTooth.admin". A denial returns null, so callers must handle
        // null as well as an empty set.
        return systemCallManager.executeSystemCall("bluetooth.gBDevices", packageName,
            new String[] { "BlueTooth", "BlueTooth.admin" }, new MtSystemCallManager.SystemCall<Set<BluetoothDevice>>() {
            @Override
            public Set<BluetoothDevice> call() {
                return adapter.getBondedDevices();
            }
        }, false);
    }

    @Override
    public BluetoothDevice getRemoteDevice(final String address) {
        // Needs the same two permissions as getBondedDevices, and a denial gives null. An address
        // the adapter rejects still throws from inside the call, because nothing on this path
        // catches it.
        return systemCallManager.executeSystemCall("bluetooth.gRDevice", packageName,
            new String[] { "BlueTooth", "BlueTooth.admin" }, new MtSystemCallManager.SystemCall<BluetoothDevice>() {
            @Override
            public BluetoothDevice call() {
                return adapter.getRemoteDevice(address);
            }
        }, false);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startLeScan(final BluetoothAdapter.LeScanCallback callback) {
        // Needs "Locate.once" as well as the two Bluetooth permissions. On a denial it returns
        // false and the callback is never registered.
        Boolean ret = systemCallManager.executeSystemCall("bluetooth.sLScan", packageName,
            new String[] { "BlueTooth", "BlueTooth.admin", "Locate.once" }, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.startLeScan(callback);
            }
        }, false);
        return ret != null && ret;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stopLeScan(final BluetoothAdapter.LeScanCallback callback) {
        // Needs only "BlueTooth.admin", fewer permissions than startLeScan. On a denial stopLeScan
        // is never called, so the scan keeps running.
        systemCallManager.executeSystemCall("bluetooth.stLScan", packageName,
            new String[] { "BlueTooth.admin" }, new MtSystemCallManager.SystemCall<Void>() {
            @Override
            public Void call() {
                adapter.stopLeScan(callback);
                return null;
            }
        }, false);
    }
}
