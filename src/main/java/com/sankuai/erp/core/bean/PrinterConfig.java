/*
 * Collects printer behaviour switches (offline mode, print code, network discovery, USB flow
 * control and retry, vendor SDK and service paths, absolute-area printing, Windows-driver cash box
 * and bold strokes, printing despite driver errors). It also holds the local image and typeface
 * mappings and the start and end print-code formats. Instances come only from the nested Builder,
 * because the constructor is private. After build(), the public setters change single fields and
 * log each change through LOGGER, while the Builder's setters write fields without logging.
 * Getters return the live values and lists, not copies.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打印机的一些配置属性信息
 */
@KeepThis
public class PrinterConfig {

    private final static Logger LOGGER = LoggerFactory.getLogger("PrinterConfig");

    /**
     * All switches default to false except enableUsbRetryTransmit and enableCentermServicePrint,
     * which default to true.
     */
    private boolean printCode = false;
    private boolean offLine = false;
    private boolean enableNsdPrinter = false;
    private boolean enableUsbStandardFlowControl = false;
    private boolean enableUsbRetryTransmit = true;
    private boolean enableVellerelSdkPrint = false;
    private boolean enableCentermServicePrint = true;
    private boolean enableAbsoluteAreaPrint = false;
    private boolean enableWinDriverOpenBox = false;
    private boolean enableWinDriverBoldStroke = false;
    /**
     * Has no initializer, so it takes Java's default of false.
     */
    private boolean enablePrintWithDriverErrorStatus;
    /**
     * Starts as a CopyOnWriteArrayList, but both setters replace it with whatever list the caller
     * passes, so that list's type and thread behaviour then apply.
     */
    private List<LocalImageMapping> localImageMappings = new CopyOnWriteArrayList<>();
    /**
     * Replaced by no setter. setTypefaceMappings appends to this same LinkedList instead.
     */
    private List<TypefaceMapping> typefaceMappings = new LinkedList<>();
    /**
     * Both print-code formats start as "%d". The Builder sets them through differently named
     * methods: setCurrentPrintCodeFormat sets this start format, and setPreviousPrintCodeFormat
     * sets the end format.
     */
    private String startPrintCodeFormat = "%d";
    private String endPrintCodeFormat = "%d";

    public void setEnableAbsoluteAreaPrint(boolean enableAbsoluteAreaPrint) {
        LOGGER.info("setEnableAbsoluteAreaPrint -> param:{}", enableAbsoluteAreaPrint);
        this.enableAbsoluteAreaPrint = enableAbsoluteAreaPrint;
    }

    public void setEnableCentermServicePrint(boolean enableCentermServicePrint) {
        // Logs one of two fixed messages chosen by the new value, instead of logging the raw
        // parameter as the other setters do.
        LOGGER.info(enableCentermServicePrint ? "使用升腾服务进行打印" : "使用升腾虚拟蓝牙进行打印");
        this.enableCentermServicePrint = enableCentermServicePrint;
    }

    public void setEnableVellerelSdkPrint(boolean enableVellerelSdkPrint) {
        LOGGER.info("setEnableVellerelSdkPrint -> param:{}", enableVellerelSdkPrint);
        this.enableVellerelSdkPrint = enableVellerelSdkPrint;
    }

    public void setEnableNsdPrinter(boolean enableNsdPrinter) {
        LOGGER.info("setEnableNsdPrinter -> param:{}", enableNsdPrinter);
        this.enableNsdPrinter = enableNsdPrinter;
    }

    public void setEnablePrintWithDriverErrorStatus(boolean enablePrintWithDriverErrorStatus) {
        LOGGER.info("setEnablePrintWithDriverErrorStatus -> param:{}", enablePrintWithDriverErrorStatus);
        this.enablePrintWithDriverErrorStatus = enablePrintWithDriverErrorStatus;
    }

    public void setEnableUsbRetryTransmit(boolean enableUsbRetryTransmit) {
        LOGGER.info("setEnableUsbRetryTransmit -> param:{}", enableUsbRetryTransmit);
        this.enableUsbRetryTransmit = enableUsbRetryTransmit;
    }

    public void setEnableUsbStandardFlowControl(boolean enableUsbStandardFlowControl) {
        LOGGER.info("setEnableUsbStandardFlowControl -> param:{}", enableUsbStandardFlowControl);
        this.enableUsbStandardFlowControl = enableUsbStandardFlowControl;
    }

    /**
     * 是否使用加粗的笔画进行打印
     */
    public void setEnableWinDriverBoldStroke(boolean enableWinDriverBoldStroke) {
        LOGGER.info("setEnableWinDriverBoldStroke -> param:{}", enableWinDriverBoldStroke);
        this.enableWinDriverBoldStroke = enableWinDriverBoldStroke;
    }

    /**
     * 是否打开钱箱
     */
    public void setEnableWinDriverOpenBox(boolean enableWinDriverOpenBox) {
        LOGGER.info("setEnableWinDriverOpenBox -> param:{}", enableWinDriverOpenBox);
        this.enableWinDriverOpenBox = enableWinDriverOpenBox;
    }

    public void setEndPrintCodeFormat(String endPrintCodeFormat) {
        LOGGER.info("setEndPrintCodeFormat -> param:{}", endPrintCodeFormat);
        this.endPrintCodeFormat = endPrintCodeFormat;
    }

    /**
     * Logs and stores the caller's list reference directly, with no copy or null check.
     */
    public void setLocalImageMappings(List<LocalImageMapping> localImageMappings) {
        LOGGER.info("setLocalImageMappings -> param:{}", localImageMappings);
        this.localImageMappings = localImageMappings;
    }

    /**
     * 设置离线状态
     */
    public void setOffLine(boolean offLine) {
        LOGGER.info("setOffLine -> param:{}", offLine);
        this.offLine = offLine;
    }

    public void setPrintCode(boolean printCode) {
        LOGGER.info("setPrintCode -> param:{}", printCode);
        this.printCode = printCode;
    }

    public void setStartPrintCodeFormat(String curStartPrintCodeFmt) {
        LOGGER.info("setStartPrintCodeFormat -> param:{}", curStartPrintCodeFmt);
        this.startPrintCodeFormat = curStartPrintCodeFmt;
    }

    /**
     * Private, so new instances can only be created from inside this class, which here means
     * through Builder.
     */
    private PrinterConfig() {
    }

    public String getEndPrintCodeFormat() {
        return endPrintCodeFormat;
    }

    public List<LocalImageMapping> getLocalImageMappings() {
        return localImageMappings;
    }

    public String getStartPrintCodeFormat() {
        return startPrintCodeFormat;
    }

    public List<TypefaceMapping> getTypefaceMappings() {
        return typefaceMappings;
    }

    public boolean isEnableAbsoluteAreaPrint() {
        return enableAbsoluteAreaPrint;
    }

    public boolean isEnableCentermServicePrint() {
        return enableCentermServicePrint;
    }

    public boolean isEnableVellerelSdkPrint() {
        return enableVellerelSdkPrint;
    }

    public boolean isEnableNsdPrinter() {
        return enableNsdPrinter;
    }

    public boolean isEnablePrintWithDriverErrorStatus() {
        return enablePrintWithDriverErrorStatus;
    }

    public boolean isEnableUsbRetryTransmit() {
        return enableUsbRetryTransmit;
    }

    public boolean isEnableUsbStandardFlowControl() {
        return enableUsbStandardFlowControl;
    }

    public boolean isEnableWinDriverBoldStroke() {
        return enableWinDriverBoldStroke;
    }

    public boolean isEnableWinDriverOpenBox() {
        return enableWinDriverOpenBox;
    }

    public boolean isOffLine() {
        return offLine;
    }

    public boolean isPrintCode() {
        return printCode;
    }

    /**
     * Adds every element of the argument to the existing list instead of replacing it. For
     * example, calling this twice with a two-item list leaves four entries. A null argument throws
     * NullPointerException from addAll.
     */
    public void setTypefaceMappings(List<TypefaceMapping> typefaceMappings) {
        this.typefaceMappings.addAll(typefaceMappings);
    }

    @Override
    public String toString() {
        return "PrinterConfig{" +
                "printCode=" + printCode +
                ", offLine=" + offLine +
                ", enableNsdPrinter=" + enableNsdPrinter +
                ", enableUsbStandardFlowControl=" + enableUsbStandardFlowControl +
                ", enableUsbRetryTransmit=" + enableUsbRetryTransmit +
                ", enableVellerelSdkPrint=" + enableVellerelSdkPrint +
                ", enableCentermServicePrint=" + enableCentermServicePrint +
                ", enableAbsoluteAreaPrint=" + enableAbsoluteAreaPrint +
                ", enableWinDriverOpenBox=" + enableWinDriverOpenBox +
                ", enableWinDriverBoldStroke=" + enableWinDriverBoldStroke +
                ", enablePrintWithDriverErrorStatus=" + enablePrintWithDriverErrorStatus +
                ", localImageMappings=" + localImageMappings +
                ", typefaceMappings=" + typefaceMappings +
                ", startPrintCodeFormat='" + startPrintCodeFormat + '\'' +
                ", endPrintCodeFormat='" + endPrintCodeFormat + '\'' +
                '}';
    }

    /**
     * Creates one PrinterConfig up front and sets its private fields directly. It offers no
     * setters for typeface mappings, so those can only be added on the built object through
     * setTypefaceMappings.
     */
    public static class Builder {

        private PrinterConfig config = new PrinterConfig();

        /**
         * Returns the same instance each time, so any Builder setter called after build() also
         * changes configs that were already returned.
         */
        public PrinterConfig build() {
            return config;
        }

        /**
         * Writes startPrintCodeFormat, the same field as the outer setStartPrintCodeFormat, but
         * without logging.
         */
        public Builder setCurrentPrintCodeFormat(String curStartPrintCodeFmt) {
            config.startPrintCodeFormat = curStartPrintCodeFmt;
            return this;
        }


        public Builder setEnableAbsoluteAreaPrint(boolean enableAbsoluteAreaPrint) {
            config.enableAbsoluteAreaPrint = enableAbsoluteAreaPrint;
            return this;
        }

        public Builder setEnableCentermServicePrint(boolean enableCentermServicePrint) {
            config.enableCentermServicePrint = enableCentermServicePrint;
            return this;
        }

        public Builder setEnableVellerelSdkPrint(boolean enableVellerelSdkPrint) {
            config.enableVellerelSdkPrint = enableVellerelSdkPrint;
            return this;
        }

        public Builder setEnableNsdPrinter(boolean enableNsdPrinter) {
            config.enableNsdPrinter = enableNsdPrinter;
            return this;
        }

        public Builder setEnablePrintWithDriverErrorStatus(boolean enablePrintWithDriverErrorStatus) {
            config.enablePrintWithDriverErrorStatus = enablePrintWithDriverErrorStatus;
            return this;
        }

        public Builder setEnableUsbRetryTransmit(boolean enableUsbRetryTransmit) {
            config.enableUsbRetryTransmit = enableUsbRetryTransmit;
            return this;
        }

        public Builder setEnableUsbStandardFlowControl(boolean enableUsbStandardFlowControl) {
            config.enableUsbStandardFlowControl = enableUsbStandardFlowControl;
            return this;
        }

        public Builder setEnableWinDriverBoldStroke(boolean enableWinDriverBoldStroke) {
            config.enableWinDriverBoldStroke = enableWinDriverBoldStroke;
            return this;
        }

        public Builder setEnableWinDriverOpenBox(boolean enableWinDriverOpenBox) {
            config.enableWinDriverOpenBox = enableWinDriverOpenBox;
            return this;
        }

        /**
         * Stores the caller's list reference, replacing the default CopyOnWriteArrayList.
         */
        public Builder setLocalImageMappings(List<LocalImageMapping> localImageMappings) {
            config.localImageMappings = localImageMappings;
            return this;
        }

        public Builder setOffLine(boolean offLine) {
            config.offLine = offLine;
            return this;
        }

        /**
         * Writes endPrintCodeFormat, the field read by getEndPrintCodeFormat.
         */
        public Builder setPreviousPrintCodeFormat(String endPrintCodeFormat) {
            config.endPrintCodeFormat = endPrintCodeFormat;
            return this;
        }

        public Builder setPrintCode(boolean printCode) {
            config.printCode = printCode;
            return this;
        }

    }
}
