/*
 * Holds a device configuration as plain fields with getters and setters. Keyboard, card reader and
 * USB customer display each carry PID, VID and a support value, and the cash box has only a
 * support value. Customer displays, weighing scales and printers each have a list of serial port
 * entries.
 */
package com.sankuai.erp.print.driver.serial;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SaBaoDeviceConfig {

    private KeyboardBean keyboard;
    private CardReaderBean cardReader;
    private CashBoxBean cashBox;
    private UsbCustomerShowBean usbCustomerShow;
    /**
     * Serial entries for customer displays and for weighing scales share the SerialBean shape,
     * while printers use SerialPrinterBean, which adds cash box and crtscts values.
     */
    private List<SerialBean> serialCustomerShow;
    private List<SerialBean> serialWeight;
    private List<SerialPrinterBean> serialPrinter;

    /**
     * Getters return the stored references as they are, so a list or nested bean that was never
     * set reads back as null.
     */
    public CardReaderBean getCardReader() {
        return cardReader;
    }

    public CashBoxBean getCashBox() {
        return cashBox;
    }

    public KeyboardBean getKeyboard() {
        return keyboard;
    }

    public List<SerialBean> getSerialCustomerShow() {
        return serialCustomerShow;
    }

    public List<SerialPrinterBean> getSerialPrinter() {
        return serialPrinter;
    }

    public List<SerialBean> getSerialWeight() {
        return serialWeight;
    }

    public UsbCustomerShowBean getUsbCustomerShow() {
        return usbCustomerShow;
    }

    /**
     * Setters store the given object without copying, so later changes to a passed list show
     * through the getters.
     */
    public void setCardReader(CardReaderBean cardReaderBean) {
        this.cardReader = cardReaderBean;
    }

    public void setCashBox(CashBoxBean cashBoxBean) {
        this.cashBox = cashBoxBean;
    }

    public void setKeyboard(KeyboardBean keyboardBean) {
        this.keyboard = keyboardBean;
    }

    public void setSerialCustomerShow(List<SerialBean> serialCustomerShow) {
        this.serialCustomerShow = serialCustomerShow;
    }

    public void setSerialPrinter(List<SerialPrinterBean> serialPrinter) {
        this.serialPrinter = serialPrinter;
    }

    public void setSerialWeight(List<SerialBean> serialWeightBeen) {
        this.serialWeight = serialWeightBeen;
    }

    public void setUsbCustomerShow(UsbCustomerShowBean usbCustomerShowBean) {
        this.usbCustomerShow = usbCustomerShowBean;
    }

    /**
     * Keyboard entry with PID, VID and support, all ints that read as 0 when never set.
     */
    @Keep
    public static class KeyboardBean {

        private int PID;
        private int VID;
        private int support;

        public int getPID() {
            return PID;
        }

        public int getSupport() {
            return support;
        }

        public int getVID() {
            return VID;
        }

        public void setPID(int PID) {
            this.PID = PID;
        }

        public void setSupport(int support) {
            this.support = support;
        }

        public void setVID(int VID) {
            this.VID = VID;
        }
    }

    /**
     * Same three int fields as KeyboardBean, for the card reader.
     */
    @Keep
    public static class CardReaderBean {

        private int PID;
        private int VID;
        private int support;

        public int getPID() {
            return PID;
        }

        public int getSupport() {
            return support;
        }

        public int getVID() {
            return VID;
        }

        public void setPID(int PID) {
            this.PID = PID;
        }

        public void setSupport(int support) {
            this.support = support;
        }

        public void setVID(int VID) {
            this.VID = VID;
        }
    }

    /**
     * Carries only a support value for the cash box.
     */
    @Keep
    public static class CashBoxBean {

        private int support;

        public int getSupport() {
            return support;
        }

        public void setSupport(int support) {
            this.support = support;
        }
    }

    /**
     * Same PID, VID and support layout as KeyboardBean, for the USB customer display.
     */
    @Keep
    public static class UsbCustomerShowBean {

        private int PID;
        private int VID;
        private int support;

        public int getPID() {
            return PID;
        }

        public int getSupport() {
            return support;
        }

        public int getVID() {
            return VID;
        }

        public void setPID(int PID) {
            this.PID = PID;
        }

        public void setSupport(int support) {
            this.support = support;
        }

        public void setVID(int VID) {
            this.VID = VID;
        }
    }

    /**
     * Serial printer entry with a port string, a baud rate, and int values for cash box, crtscts
     * and support.
     */
    @Keep
    public static class SerialPrinterBean {

        private int baudRate;
        private int cashBox;
        private int crtscts;
        private String serialPort;
        private int support;

        public int getBaudRate() {
            return baudRate;
        }

        public int getCashBox() {
            return cashBox;
        }

        public int getCrtscts() {
            return crtscts;
        }

        public String getSerialPort() {
            return serialPort;
        }

        public int getSupport() {
            return support;
        }

        /**
         * Sets baudRate, the value that getBaudRate returns.
         */
        public void setBaunRate(int baudRate) {
            this.baudRate = baudRate;
        }

        public void setCashBox(int cashBox) {
            this.cashBox = cashBox;
        }

        public void setCrtscts(int crtscts) {
            this.crtscts = crtscts;
        }

        public void setSerialPort(String serialPort) {
            this.serialPort = serialPort;
        }

        public void setSupport(int support) {
            this.support = support;
        }
    }

    /**
     * Serial entry used for customer displays and scales: a port string, baud rate and support
     * value, without the printer's cash box and crtscts fields.
     */
    @Keep
    public static class SerialBean {

        private int baudRate;
        private String serialPort;
        private int support;

        public int getBaudRate() {
            return baudRate;
        }

        public String getSerialPort() {
            return serialPort;
        }

        public int getSupport() {
            return support;
        }

        public void setBaudRate(int baudRate) {
            this.baudRate = baudRate;
        }

        public void setSerialPort(String serialPort) {
            this.serialPort = serialPort;
        }

        public void setSupport(int support) {
            this.support = support;
        }
    }
}
