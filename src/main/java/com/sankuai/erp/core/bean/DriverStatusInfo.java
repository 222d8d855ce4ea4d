/*
 * Carries one status report for a printer: its connection id, its fixed id, the DriverStatus and
 * an ErrorReason. Instances are made through Builder, and any value that is not set stays null.
 * The fields are public and non-final, so a built object can still be changed directly.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 驱动信息
 */
@KeepThis
public class DriverStatusInfo
{
    /**
     * 打印机id(连接用的)
     */
    public String uuid;
    /**
     * 打印机id(固有的)
     */
    public String puid;
    /**
     * 打印机状态
     */
    public DriverStatus driverStatus;
    /**
     * 状态错误原因
     */
    public ErrorReason errorReason;

    private DriverStatusInfo(Builder builder)
    {
        uuid = builder.uuid;
        puid = builder.puid;
        driverStatus = builder.driverStatus;
        errorReason = builder.errorReason;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    @Override
    public String toString()
    {
        return "DriverStatusInfo{" +
                "uuid='" + uuid + '\'' +
                ", puid='" + puid + '\'' +
                ", driverStatus=" + driverStatus +
                ", errorReason=" + errorReason +
                '}';
    }

    public static final class Builder
    {
        private String uuid;
        private String puid;
        private DriverStatus driverStatus;
        private ErrorReason errorReason;

        private Builder()
        {
        }

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several reports.
         */
        public DriverStatusInfo build()
        {
            return new DriverStatusInfo(this);
        }

        public Builder driverStatus(DriverStatus val)
        {
            driverStatus = val;
            return this;
        }

        public Builder errorReason(ErrorReason val)
        {
            errorReason = val;
            return this;
        }

        public Builder puid(String val)
        {
            puid = val;
            return this;
        }

        /**
         * Sets the connection id, which the builder keeps apart from puid.
         */
        public Builder uuid(String val)
        {
            uuid = val;
            return this;
        }
    }
}
