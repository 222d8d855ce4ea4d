/*
 * Holds optional per-device settings as public fields: driver version, a default printer IP,
 * serial parameters and a free-form string map. The nested Builder wraps one ExtraParam created in
 * its constructor, and build returns that same object. Setter calls made after build therefore
 * still change the returned instance.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

import java.util.HashMap;

/**
 * 额外的参数，如：设备驱动支持的额外的参数 key/val
 */
@KeepThis
public class ExtraParam {

     /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*
      ************************  驱动版本信息   ******************************
     *------------------------------------------------------------------------------------------*/
    /**
     * 驱动版本信息
     */
    public DriverVersion driverVersion;

     /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++*
      ************************  打印机连接参数   ******************************
     *------------------------------------------------------------------------------------------*/

    /**
     * 裸打印机Ip地址
     */
    public String nsdPrinterDefaultIp;

    /**
     * 串口设备参数
     */
    public SerialDeviceParams serialDeviceParams;


    /**
     * expandParams is not part of this text.
     */
    @Override
    public String toString() {
        return "ExtraParam{" +
                "nsdPrinterDefaultIp='" + nsdPrinterDefaultIp + '\'' +
                ", serialDeviceParams=" + serialDeviceParams +
                ", driverVersion=" + driverVersion +
                '}';
    }

    /**
     * 扩展参数 key/val
     */
    public HashMap<String, String> expandParams = new HashMap<>();

    public static class Builder {

        private final ExtraParam extraParam;

        public Builder() {
            this.extraParam = new ExtraParam();
        }

        /**
         * 设置打印机连接扩展参数
         */
        public Builder setExpandParams(String key, String val) {
            // The map is a public field and may have been set to null from outside, so it is
            // recreated before put. A repeated key replaces the earlier value.
            if (extraParam.expandParams == null) {
                extraParam.expandParams = new HashMap<>();
            }
            extraParam.expandParams.put(key, val);
            return this;
        }

        public ExtraParam build() {
            return extraParam;
        }

        public Builder setDriverVersion(DriverVersion driverVersion) {
            this.extraParam.driverVersion = driverVersion;
            return this;
        }

        public Builder setNsdPrinterDefaultIp(String nsdPrinterDefaultIp) {
            this.extraParam.nsdPrinterDefaultIp = nsdPrinterDefaultIp;
            return this;
        }

        public Builder setSerialDeviceParams(SerialDeviceParams serialDeviceParams) {
            this.extraParam.serialDeviceParams = serialDeviceParams;
            return this;

        }
    }
}
