/*
 * Holds one device's current driver description next to the driver it could be switched to, as
 * pairs of host puid, driver type, brand and model, plus the device MAC and a text field for the
 * target puid. Instances are filled field by field through setters and compared by value. equals
 * and hashCode both cover all ten fields, so two records built from the same data act as one key
 * in hash-based collections.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CommonUtils;

/**
 * 设备替换信息，描述设备可替换成哪一种驱动
 */
public class AvailableDriverTypeInfo {

    /**
     * 设备主机puid
     */
    private String puid;
    /**
     * 设备替换的目标主机puid
     */
    private String availablePuid;
    /**
     * 当前设备驱动
     */
    private DriverType type;
    /**
     * 替换的目标设备驱动
     */
    private DriverType availableType;
    /**
     * 当前设备驱动品牌
     */
    private String brand;
    /**
     * 目标设备驱动品牌
     */
    private String availableBrand;
    /**
     * 设备MAC地址
     */
    private String mac;
    /**
     * 设备型号
     */
    private String model;
    /**
     * 目标设备型号
     */
    private String availableModel;
    /**
     * 目标设备主机puid对应的信息
     */
    private String availablePuidInfo;

    public String getAvailableBrand() {
        return availableBrand;
    }

    public String getAvailableModel() {
        return availableModel;
    }

    public String getAvailablePuid() {
        return availablePuid;
    }

    public String getAvailablePuidInfo() {
        return availablePuidInfo;
    }

    public DriverType getAvailableType() {
        return availableType;
    }

    public String getBrand() {
        return brand;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getPuid() {
        return puid;
    }

    public DriverType getType() {
        return type;
    }

    /**
     * Setters store the value as given with no checks, so any field may stay null; equals,
     * hashCode and toString all accept null fields.
     */
    public void setAvailableBrand(String availableBrand) {
        this.availableBrand = availableBrand;
    }

    public void setAvailableModel(String availableModel) {
        this.availableModel = availableModel;
    }

    public void setAvailablePuid(String availablePuid) {
        this.availablePuid = availablePuid;
    }

    public void setAvailablePuidInfo(String availablePuidInfo) {
        this.availablePuidInfo = availablePuidInfo;
    }

    public void setAvailableType(DriverType availableType) {
        this.availableType = availableType;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setType(DriverType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints every field in a fixed order, with string fields wrapped in single quotes, so a
        // null string field shows as 'null'.
        return "AvailableDriverTypeInfo{" +
                "puid='" + puid + '\'' +
                ", availablePuid='" + availablePuid + '\'' +
                ", type=" + type +
                ", availableType=" + availableType +
                ", brand='" + brand + '\'' +
                ", availableBrand='" + availableBrand + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                ", availableModel='" + availableModel + '\'' +
                ", availablePuidInfo='" + availablePuidInfo + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain AvailableDriverTypeInfo, even when every field matches.
        if(getClass() != o.getClass()) {
            return false;
        }
        AvailableDriverTypeInfo that = (AvailableDriverTypeInfo) o;
        // All ten fields must match, each compared through the null-aware helper, so two records
        // that both leave a field null still count as equal on that field.
        return CommonUtils.isEqualNullSafe(puid, that.puid)
                && CommonUtils.isEqualNullSafe(availablePuid, that.availablePuid)
                && CommonUtils.isEqualNullSafe(type, that.type)
                && CommonUtils.isEqualNullSafe(availableType, that.availableType)
                && CommonUtils.isEqualNullSafe(brand, that.brand)
                && CommonUtils.isEqualNullSafe(availableBrand, that.availableBrand)
                && CommonUtils.isEqualNullSafe(availableModel, that.availableModel)
                && CommonUtils.isEqualNullSafe(model, that.model)
                && CommonUtils.isEqualNullSafe(availablePuidInfo, that.availablePuidInfo)
                && CommonUtils.isEqualNullSafe(mac, that.mac);
    }

    @Override
    public int hashCode() {
        // Uses the usual 17/31 scheme: each step multiplies the running value by 31 and adds the
        // next field's hash, a null field adds 0, and int overflow just wraps around.
        int result = 17;
        // Example: with puid null this first step gives 17 * 31 + 0 = 527, and every further null
        // field multiplies the total by 31 again.
        result = result * 31 + ((puid == null) ? 0 : puid.hashCode());
        result = result * 31 + ((availablePuid == null) ? 0 : availablePuid.hashCode());
        result = result * 31 + ((type == null) ? 0 : type.hashCode());
        result = result * 31 + ((availableType == null) ? 0 : availableType.hashCode());
        result = result * 31 + ((brand == null) ? 0 : brand.hashCode());
        result = result * 31 + ((availableBrand == null) ? 0 : availableBrand.hashCode());
        // The fields are hashed in a different order from their declarations (availableModel
        // before model). Changing that order changes every hash value, but correctness only needs
        // the same fields that equals compares.
        result = result * 31 + ((availableModel == null) ? 0 : availableModel.hashCode());
        result = result * 31 + ((model == null) ? 0 : model.hashCode());
        result = result * 31 + ((availablePuidInfo == null) ? 0 : availablePuidInfo.hashCode());
        result = result * 31 + ((mac == null) ? 0 : mac.hashCode());
        return result;
    }
}
