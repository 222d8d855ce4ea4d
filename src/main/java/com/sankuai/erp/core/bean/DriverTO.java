/*
 * Plain mutable carrier for a driver's identifier, brand, model, type and status, with getters,
 * setters and a toString that lists all five. It defines no equals or hashCode, so two instances
 * compare equal only when they are the same object.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

@KeepThis
public class DriverTO
{
    /**
     * The only String field; toString prints it in quotes, so a null shows as 'null'.
     */
    private String puid;
    /**
     * 品牌
     */
    private DriverBrand brand;
    /**
     * 型号
     */
    private DriverModel model;
    /**
     * 类型
     */
    private DriverType type;
    /**
     * 状态
     */
    private DriverStatus status;

    public DriverBrand getBrand()
    {
        return brand;
    }

    public DriverModel getModel()
    {
        return model;
    }

    public String getPuid()
    {
        return puid;
    }

    public DriverStatus getStatus()
    {
        return status;
    }

    public DriverType getType()
    {
        return type;
    }

    public void setBrand(DriverBrand brand)
    {
        this.brand = brand;
    }

    public void setModel(DriverModel model)
    {
        this.model = model;
    }

    public void setPuid(String puid)
    {
        this.puid = puid;
    }

    public void setStatus(DriverStatus status)
    {
        this.status = status;
    }

    public void setType(DriverType type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "DriverTO{" +
                "puid='" + puid + '\'' +
                ", brand=" + brand +
                ", model=" + model +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
