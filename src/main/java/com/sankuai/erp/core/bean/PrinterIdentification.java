/*
 * Holds the identifying strings reported for one printer: its id, rom and firmware ids,
 * manufacturer, name and serial number. The fields are public and are also exposed through getters
 * and setters, so both routes read and write the same values. Nothing is validated, and any field
 * may stay null.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 描述：打印机硬件基本信息，包含打印机ID、品牌等。
 */
@KeepThis
public class PrinterIdentification {
    /**
     * Callers can read and write these fields directly as well as through the accessors below, so
     * a setter is not the only way a value changes.
     */
    public String printerId;
    public String romID;
    public String firmwareID;
    public String manufacturerName;
    public String printerName;
    public String sn;

    public String getFirmwareID() {
        return firmwareID;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getPrinterId() {
        return printerId;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getRomID() {
        return romID;
    }

    public String getSn() {
        return sn;
    }

    public void setFirmwareID(String firmwareID) {
        this.firmwareID = firmwareID;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setRomID(String romID) {
        this.romID = romID;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Unset fields print as the word null, so a log line shows which values were never filled.
     */
    @Override
    public String toString() {
        return "PrinterIdentification{" +
                "printerId='" + printerId + '\'' +
                ", romID='" + romID + '\'' +
                ", firmwareID='" + firmwareID + '\'' +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", printerName='" + printerName + '\'' +
                ", sn='" + sn + '\'' +
                '}';
    }
}
