/*
 * Describes one physical printer: its identifier, brand names, model, maker, program version, MAC
 * address and the driver type that fits it. It is a mutable bean with getters and setters. Two
 * instances are equal exactly when all nine fields match, so it can act as a map key or set
 * element only while its fields are not changed during storage.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.KeepThis;

import java.util.Arrays;

@KeepThis
public class DriverHardWareInfo
{
    /**
      * 设备标识(!!!此字段不能随意更改)
      */
    private String puid;
    /**
      * 自定义品牌名称
      */
    private String customBrandName;
    /**
      * 品牌名称
      */
    private String brandName;
    /**
      * 型号ID
      */
    private String modelId;
    /**
      * 型号版本
      */
    private String modelVersion;
    /**
      * 生产厂家
      */
    private String manufacture;
    /**
      * 程序版本
      */
    private String version;
    /**
      * 设备Mac地址
      */
    private String mac;
    /**
      * 适用驱动
      */
    private DriverType driverType;

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a base instance
     * even when the fields are identical. The nine fields are compared pairwise through
     * CommonUtils.isEqualNullSafe, and the chain stops at the first mismatch.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        DriverHardWareInfo hardWareInfo = (DriverHardWareInfo) obj;
        return CommonUtils.isEqualNullSafe(this.puid, hardWareInfo.puid) &&
                CommonUtils.isEqualNullSafe(this.customBrandName, hardWareInfo.customBrandName) &&
                CommonUtils.isEqualNullSafe(this.brandName, hardWareInfo.brandName) &&
                CommonUtils.isEqualNullSafe(this.modelId, hardWareInfo.modelId) &&
                CommonUtils.isEqualNullSafe(this.modelVersion, hardWareInfo.modelVersion) &&
                CommonUtils.isEqualNullSafe(this.mac, hardWareInfo.mac) &&
                CommonUtils.isEqualNullSafe(this.manufacture, hardWareInfo.manufacture) &&
                CommonUtils.isEqualNullSafe(this.driverType, hardWareInfo.driverType) &&
                CommonUtils.isEqualNullSafe(this.version, hardWareInfo.version);
    }

    /**
     * Hashes the same nine fields that equals compares, so equal objects always get equal hash
     * codes; Arrays.hashCode accepts null elements. Changing any field after the object is put in
     * a HashMap or HashSet changes its hash, so lookups no longer find it.
     */
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[]{puid, customBrandName, brandName, modelId, modelVersion,
                mac, manufacture, driverType, version});
    }

    public String getBrandName()
    {
        return brandName;
    }

    public String getCustomBrandName()
    {
        return customBrandName;
    }

    public DriverType getDriverType()
    {
        return driverType;
    }

    public String getMac()
    {
        return mac;
    }

    public String getManufacture()
    {
        return manufacture;
    }

    public String getModelId()
    {
        return modelId;
    }

    public String getModelVersion()
    {
        return modelVersion;
    }

    public String getPuid()
    {
        return puid;
    }

    public String getVersion()
    {
        return version;
    }

    public void setBrandName(String brandName)
    {
        this.brandName = brandName;
    }

    public void setCustomBrandName(String customBrandName)
    {
        this.customBrandName = customBrandName;
    }

    public void setDriverType(DriverType driverType)
    {
        this.driverType = driverType;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setManufacture(String manufacture)
    {
        this.manufacture = manufacture;
    }

    public void setModelId(String modelId)
    {
        this.modelId = modelId;
    }

    public void setModelVersion(String modelVersion)
    {
        this.modelVersion = modelVersion;
    }

    /**
     * puid takes part in equals and hashCode, so changing it changes how this object is matched in
     * hashed collections.
     */
    public void setPuid(String puid)
    {
        this.puid = puid;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Prints every field, with the string fields in quotes.
     */
    @Override
    public String toString()
    {
        return "DriverHardWareInfo{" +
                "puid='" + puid + '\'' +
                ", customBrandName='" + customBrandName + '\'' +
                ", brandName='" + brandName + '\'' +
                ", modelId='" + modelId + '\'' +
                ", modelVersion='" + modelVersion + '\'' +
                ", manufacture='" + manufacture + '\'' +
                ", version='" + version + '\'' +
                ", mac='" + mac + '\'' +
                ", driverType=" + driverType + '\'' +
                '}';
    }
}
