/*
 * Describes one detected peripheral: its name, transport type, USB-style descriptor strings and
 * numeric IDs. It also has two mutable slots, exclusive and knownDevice, that start null and are
 * attached later. equals and hashCode cover every final field and ignore the mutable slots, so
 * attaching them does not change a Device's identity in sets or maps.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.annotation.Nullable;

public class Device {
    @NotNull
    public final String deviceName;
    @NotNull
    public final Type type;

    @NotNull
    public final String manufacturerName;
    @NotNull
    public final String productName;

    @NotNull
    public final String version;
    @NotNull
    public final String serialNumber;
    /**
     * These ints are compared first in equals, since they are the cheapest fields to check.
     */
    public final int vendorId;
    public final int productId;

    public final int deviceClass;
    public final int deviceSubclass;
    public final int protocol;

    /**
     * This field and the next are mutable and excluded from equals and hashCode.
     */
    @Nullable
    public Exclusive exclusive;
    @Nullable
    public KnownDevice knownDevice;


    Device(@NotNull String deviceName, @NotNull Type type,
           String manufacturerName, String productName, String version, String serialNumber,
           int vendorId, int productId, int clazz, int subclass, int protocol) {
        this.deviceName = deviceName;
        this.type = type;
        this.manufacturerName = manufacturerName;
        this.productName = productName;
        this.version = version;
        this.serialNumber = serialNumber;
        this.vendorId = vendorId;
        this.productId = productId;

        this.deviceClass = clazz;
        this.deviceSubclass = subclass;
        this.protocol = protocol;

        this.exclusive = null;
        this.knownDevice = null;
    }

    /**
     * deviceName is dereferenced directly, so it must be non-null; the descriptor strings compare
     * null-safely, so two nulls are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }

        Device device = (Device) o;

        if (vendorId != device.vendorId) {
            return false;
        }
        if (productId != device.productId) {
            return false;
        }
        if (deviceClass != device.deviceClass) {
            return false;
        }
        if (deviceSubclass != device.deviceSubclass) {
            return false;
        }
        if (protocol != device.protocol) {
            return false;
        }

        if (!deviceName.equals(device.deviceName)) {
            return false;
        }
        if (type != device.type) {
            return false;
        }
        if (manufacturerName != null ? !manufacturerName.equals(device.manufacturerName) : device.manufacturerName != null) {
            return false;
        }
        if (productName != null ? !productName.equals(device.productName) : device.productName != null) {
            return false;
        }
        if (version != null ? !version.equals(device.version) : device.version != null) {
            return false;
        }
        return serialNumber != null ? serialNumber.equals(device.serialNumber) : device.serialNumber == null;
    }

    /**
     * This mixes the same eleven fields as equals using the usual 31 multiplier, with 0 for a null
     * string, so equal devices hash alike.
     */
    @Override
    public int hashCode() {
        int result = deviceName.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (manufacturerName != null ? manufacturerName.hashCode() : 0);
        result = 31 * result + (productName != null ? productName.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + vendorId;
        result = 31 * result + productId;
        result = 31 * result + deviceClass;
        result = 31 * result + deviceSubclass;
        result = 31 * result + protocol;
        return result;
    }

    /**
     * Unlike equals, this includes the exclusive and knownDevice slots.
     */
    @Override
    public String toString() {
        return "Device{" +
                "deviceName='" + deviceName + '\'' +
                ", type=" + type +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", productName='" + productName + '\'' +
                ", version='" + version + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", vendorId=" + vendorId +
                ", productId=" + productId +
                ", clazz=" + deviceClass +
                ", subclass=" + deviceSubclass +
                ", protocol=" + protocol +
                ", exclusive=" + exclusive +
                ", known=" + knownDevice +
                '}';
    }

    /**
     * Each transport type carries a stable int code for conversion to and from integers.
     */
    public enum  Type {
        SERIAL(0), U2S(1), USB(2), PARALLEL(3);

        public final int code;

        Type(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to SERIAL; for example, fromCode(7) returns SERIAL, the same as
         * fromCode(0).
         */
        public static Type fromCode(int code) {
            for (Type type : values()) {
                if (code == type.code) {
                    return type;
                }
            }
            return SERIAL;
        }
    }
}
