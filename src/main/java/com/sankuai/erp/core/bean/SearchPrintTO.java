/*
 * Carries one printer's search details as mutable fields. copy builds a new instance field by
 * field, so setting a field on the copy leaves the source unchanged. driverType, though, is shared
 * by reference. toString prints every field.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * A printer found by a search: its id, how it is attached, what it is and whether it can be
 * reached.
 */
@KeepThis
public class SearchPrintTO {

    private String puid;
    private String name;
    private String mac;
    private String brand;
    private String model;
    /** One of DriverType's type numbers. */
    private int type;
    private DriverType driverType;
    /** One of DriverStatus's codes. */
    private int status;
    /** Paper width in millimetres, or null when not known. */
    private Integer width;
    private boolean labelPrinter;
    /** Whether a Bluetooth printer is paired with this device. */
    private boolean bond;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DriverType getDriverType() {
        return driverType;
    }

    public void setDriverType(DriverType driverType) {
        this.driverType = driverType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns null when the width is unknown, so unboxing the result to int without a null check
     * throws NullPointerException.
     */
    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public boolean isLabelPrinter() {
        return labelPrinter;
    }

    public void setLabelPrinter(boolean labelPrinter) {
        this.labelPrinter = labelPrinter;
    }

    public boolean isBond() {
        return bond;
    }

    public void setBond(boolean bond) {
        this.bond = bond;
    }

    @Override
    public String toString() {
        return "SearchPrintTO{puid=" + puid + ", name=" + name + ", mac=" + mac + ", brand=" + brand
                + ", model=" + model + ", type=" + type + ", driverType=" + driverType + ", status=" + status
                + ", width=" + width + ", labelPrinter=" + labelPrinter + ", bond=" + bond + "}";
    }

    /**
     * source must not be null: reading its first field throws NullPointerException. Every field is
     * assigned directly, so a field added to the class must also be added here, or copies will
     * drop it.
     */
    public static SearchPrintTO copy(SearchPrintTO source) {
        SearchPrintTO copy = new SearchPrintTO();
        copy.puid = source.puid;
        copy.name = source.name;
        copy.mac = source.mac;
        copy.brand = source.brand;
        copy.model = source.model;
        copy.type = source.type;
        copy.driverType = source.driverType;
        copy.status = source.status;
        copy.width = source.width;
        copy.labelPrinter = source.labelPrinter;
        copy.bond = source.bond;
        return copy;
    }
}
