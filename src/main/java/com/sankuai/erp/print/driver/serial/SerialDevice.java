/*
 * Holds one all-in-one device's serial printer setup as a plain bean: brand, model, an extra
 * string and a cash-box flag on the device, plus a list of Serial entries, one per print serial
 * port, each with its own name, port number, baud rate and flow settings. Nothing here checks
 * values, so an unset int stays 0, an unset boolean false and an unset reference null.
 */
package com.sankuai.erp.print.driver.serial;

import java.util.List;

/**
 * 带串口打印机的设备（一体机）：品牌、型号及其打印串口
 * 也由 assets 中的 SerialPrinterConfig.json 按字段名解析
 */
public class SerialDevice {
    private String brand;
    private String model;
    /**
     * extra has a getter and no setter, so outside this class it is filled only by writing the
     * field directly, as field-name JSON parsing does.
     */
    private String extra;
    private boolean cashBox;
    /**
     * Null until set; the getter returns this same list, so changes made through it change this
     * device.
     */
    private List<Serial> printerSerials;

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

    public String getExtra() {
        return extra;
    }

    public boolean isCashBox() {
        return cashBox;
    }

    public void setCashBox(boolean cashBox) {
        this.cashBox = cashBox;
    }

    public List<Serial> getPrinterSerials() {
        return printerSerials;
    }

    public void setPrinterSerials(List<Serial> printerSerials) {
        this.printerSerials = printerSerials;
    }

    /**
     * 一个打印串口的参数
     */
    public static class Serial {
        private String name;
        /**
         * Stays 0 when the source gives no port; portValid is a separate flag and is not derived
         * from this value.
         */
        private int port;
        private boolean portValid;
        private int baudRate;
        private boolean crts;
        private boolean cashBox;
        private int flowSize;
        private int flowInterval;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public boolean isPortValid() {
            return portValid;
        }

        public void setPortValid(boolean portValid) {
            this.portValid = portValid;
        }

        public int getBaudRate() {
            return baudRate;
        }

        public void setBaudRate(int baudRate) {
            this.baudRate = baudRate;
        }

        public boolean isCrts() {
            return crts;
        }

        public void setCrts(boolean crts) {
            this.crts = crts;
        }

        public boolean isCashBox() {
            return cashBox;
        }

        public void setCashBox(boolean cashBox) {
            this.cashBox = cashBox;
        }

        public int getFlowSize() {
            return flowSize;
        }

        public void setFlowSize(int flowSize) {
            this.flowSize = flowSize;
        }

        public int getFlowInterval() {
            return flowInterval;
        }

        public void setFlowInterval(int flowInterval) {
            this.flowInterval = flowInterval;
        }
    }
}
