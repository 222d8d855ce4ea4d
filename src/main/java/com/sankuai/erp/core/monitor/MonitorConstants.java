/*
 * String keys under which printer and job facts are stored per puid in ModuleMDCAdapter, grouped
 * into hardware, driver, job lifecycle and cash-box entries.
 */
package com.sankuai.erp.core.monitor;

/**
 * Monitor模块常量定义
 */
public class MonitorConstants {
    static final int MAX_SIZE = 100;
    /*** 硬件信息记录key***/
    static final String HARDWARE_BRAND = "hardwareBrand";
    static final String HARDWARE_MODEL = "hardwareModel";
    static final String HARDWARE_PRODUCT = "hardwareProduct";
    static final String HARDWARE_MANUFACTURER = "hardwareManufacturer";
    static final String HARDWARE_FIRMWARE_VERSION = "hardwareFirmwareVersion";

    /*** Driver信息记录key***/
    static final String DRIVER_PUID = "driverPuid";
    static final String DRIVER_TYPE = "driverType";
    static final String DRIVER_SELECT_BRAND = "driverSelectBrand";
    static final String DRIVER_SELECT_MODEL = "driverSelectModel";
    static final String DRIVER_LAST_STATUS_TIMESTAMP = "driverLastStatusTimestamp";
    static final String DRIVER_STATUS = "driverStatus";

    /*** Job生命周期记录key***/
    static final String JOB_TYPE = "jobType";
    static final String JOB_ADD_TIMESTAMP = "jobAddTimestamp";
    static final String JOB_SCHEDULE_TIMESTAMP = "jobScheduleTimestamp";
    static final String JOB_PARSE_TIMESTAMP = "jobParseTimestamp";
    static final String JOB_RENDER_TIMESTAMP = "jobRenderTimestamp";
    static final String JOB_TRANSMIT_TIMESTAMP = "jobTransmitTimestamp";
    /**
     * The only key with public access. PrinterModuleMDCHelper keeps it as a running integer byte
     * count per puid through getInt and putInt.
     */
    public static final String JOB_TRANSMIT_DATA_SIZE = "jobTransmitDataSize";
    static final String JOB_EXCEPTION_MESSAGE = "jobExceptionMessage";

    /* 钱箱键值 */
    static final  String CASH_BOX_JOB = "CashBoxJob";
}
