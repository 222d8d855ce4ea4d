/*
 * Holds one scan result: the Bluetooth device plus raw advertisement bytes, signal strength,
 * timestamp, advertisement source, secondary PHY, legacy and connectable flags, service UUIDs and
 * flags. Identity rests only on the device address, compared without regard to case, so
 * collections keyed by BleDevice treat results from the same device as one. The object travels
 * through Parcel, and writeToParcel and the private Parcel constructor handle the fields in one
 * fixed order.
 */
package com.android.scancenter.scan.data;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙扫描设备信息封装类
 * 用于存储和管理蓝牙扫描过程中发现的设备信息，支持序列化和反序列化。
 * 包含蓝牙设备基础信息、扫描记录数据、信号强度指示(RSSI)、时间戳信息等。
 * 同时提供广播源、PHY信息和连接性状态等信息。
 */
public class BleDevice implements Parcelable {

    /**
     * Values for source; isExtendedSource tests for SOURCE_EXTENDED, and new objects start as
     * SOURCE_LEGACY.
     */
    public static final int SOURCE_LEGACY = 1; // 传统广播
    public static final int SOURCE_EXTENDED = 2; // 扩展广播

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanResultType {}

    /**
     * Final and possibly null; every address and name accessor checks it before use.
     */
    private final BluetoothDevice device; // 蓝牙设备对象

    /**
     * Stored and returned as the same array with no copy, so changes made by a caller show up
     * here.
     */
    private byte[] scanRecord;  // 扫描记录字节数据

    private int rssi;   // 信号强度指示

    private int flags; // 设备标志位

    private long timestampNanos; // 扫描时间戳（纳秒）

    private int source = SOURCE_LEGACY; // 广播源类型(Legacy/Extended)

    private int secondaryPhy; // 辅助物理层信息

    /**
     * Returns an empty string when there is no device, for callers that need a non-null value.
     */
    @NonNull
    public String getAddress() {
        if (device != null) {
            return device.getAddress();
        }

        return "";
    }

    @Nullable
    public String getAddressOrNull() {
        if (device != null) {
            return device.getAddress();
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal only if both have a non-null address and the addresses match
        // ignoring case, e.g. aa:bb and AA:BB; an instance without an address equals only itself.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BleDevice bleDevice = (BleDevice) o;
        if (bleDevice.getAddressOrNull() == null) {
            return false;
        }

        if (this.getAddressOrNull() == null) {
            return false;
        }
        return bleDevice.getAddressOrNull().equalsIgnoreCase(this.getAddressOrNull());
    }

    @Nullable
    public String getDeviceName() {
        if (device != null) {
            return device.getName();
        }

        return null;
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps the hash in step with the case-insensitive equals; a missing address
        // hashes as an empty string.
        String address = getAddressOrNull();
        if (address == null) {
            address = "";
        }
        return address.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        // Prints the whole scan record but leaves out flags and service UUIDs.
        return "BleDevice{" +
                "mDevice=" + device +
                ", mScanRecord=" + Arrays.toString(scanRecord) +
                ", mRssi=" + rssi +
                ", mTimestampNanos=" + timestampNanos +
                ", mSource=" + source +
                ", mSecondaryPhy=" + secondaryPhy +
                ", isLegacy=" + legacy +
                ", isConnectable=" + connectableState +
                '}';
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; a new field has to be added
        // at the same position in both.
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord);
        dest.writeInt(rssi);
        dest.writeLong(timestampNanos);
        dest.writeInt(source);
        dest.writeInt(secondaryPhy);
        // legacy travels as an int, 1 or 0, and is read back as true for any nonzero value.
        dest.writeInt(legacy ? 1 : 0);
        dest.writeInt(connectableState);
        dest.writeTypedList(serviceUuids);
        // this is needed because the flags parameter of this method shadows the field.
        dest.writeInt(this.flags);
    }

    /**
     * 创建仅包含设备信息的BleDevice对象
     * @param device 蓝牙设备对象
     */
    public BleDevice(BluetoothDevice device) {
        // Only the device is set; rssi and timestamp stay 0 and the scan record stays null.
        this.device = device;
    }

    /**
     * 创建包含完整扫描信息的BleDevice对象
     * @param device 蓝牙设备对象
     * @param rssi 信号强度指示
     * @param scanRecord 扫描记录字节数据
     * @param timestampNanos 扫描时间戳（纳秒）
     */
    public BleDevice( BluetoothDevice device, int rssi, @Nullable byte[] scanRecord, long timestampNanos) {

        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    private BleDevice(Parcel in) {
        // Reads in the same order writeToParcel wrote.
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        scanRecord = in.createByteArray();
        rssi = in.readInt();
        timestampNanos = in.readLong();
        source = in.readInt();
        secondaryPhy = in.readInt();
        legacy = in.readInt() != 0;
        connectableState = in.readInt();
        // createTypedArrayList mirrors writeTypedList, so a null list that was written comes back
        // null.
        serviceUuids = in.createTypedArrayList(ParcelUuid.CREATOR);
        flags = in.readInt();
    }

    @Nullable
    private List<ParcelUuid> serviceUuids;

    /**
     * Defaults to true and is independent of source; setLegacy changes only this field.
     */
    private boolean legacy = true;  // 是否为传统广播

    private int connectableState = 6;    // 连接状态

    /**
     * 获取设备连接状态
     * @return 设备连接状态，默认为6，设置为可连接时为2，不可连接时为4
     * */
    public int getConnectableState() {
        return connectableState;
    }


    /**
     * 获取蓝牙设备对象
     * @return 蓝牙设备对象
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * 获取设备标志位
     * @return 设备标志位
     */
    public int getFlags() {
        return flags;
    }

    /**
     * 描述内容
     * @return 描述内容
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取信号强度指示
     * @return 信号强度指示
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * 获取扫描记录字节数据
     * @return 扫描记录字节数据
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * 获取次要PHY信息
     * @return 次要PHY信息
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getSecondaryPhy() {
        return secondaryPhy;
    }

    /**
     * 获取服务UUID列表
     * @return 服务UUID列表
     */
    @Nullable
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * 获取广播源类型
     * @return 广播源类型
     */
    public int getSource() {
        return source;
    }

    /**
     * 获取扫描时间戳（纳秒）
     * @return 扫描时间戳（纳秒）
     */
    public long getTimestampNanos() {
        return timestampNanos;
    }

    /**
     * 判断设备是否可连接
     * @return 是否可连接
     */
    public boolean isConnectable() {
        // A state that was never set (6) counts as connectable; only setConnectable(false), which
        // stores 4, makes this return false.
        return connectableState == 2  ||  connectableState == 6;
    }

    /**
     * 判断广播是否为传统广播
     * @return 是否为传统广播
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isLegacy() {
        return legacy;
    }

    /**
     * 判断广播是否为扩展广播
     * @return 是否为扩展广播
     */
    public boolean isExtendedSource() {
        // Reads only source, not legacy, so the two can disagree if they are set separately.
        return source == SOURCE_EXTENDED;
    }

    /**
     * 设置广播源类型
     * @param source 广播源类型
     */
    public BleDevice setSource(int source) {
        // Returns this so calls can be chained, unlike the other setters.
        this.source = source;
        return this;
    }

    /**
     * 设置设备的可连接性
     * @param connectableState 是否可连接
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setConnectable(boolean connectableState) {
        // Maps true to 2 and false to 4, so once this is called the state can no longer be 6.
        this.connectableState = connectableState ? 2 : 4;
    }

    /**
     * 设置设备标志位
     * @param flags 设备标志位
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * 设置是否为传统广播
     * @param legacy 是否为传统广播
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /**
     * 设置信号强度指示
     * @param rssi 信号强度指示
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * 设置次要PHY信息
     * @param secondaryPhy 次要PHY信息
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setSecondaryPhy(int secondaryPhy) {
        this.secondaryPhy = secondaryPhy;
    }

    /**
     * 设置服务UUID列表
     * @param uuids 服务UUID列表
     */
    public void setServiceUuids(@Nullable List<ParcelUuid> uuids) {
        serviceUuids = uuids;
    }
}
