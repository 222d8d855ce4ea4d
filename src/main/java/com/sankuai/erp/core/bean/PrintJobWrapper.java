/*
 * Pairs a PrintJob with a driver configuration and per-job result state. The constructor reads
 * font width parameters and print-code, draw-mode, prevent-throw and dpi settings once, from an
 * optional DriverConfigWrapper, into a DriverConfig. Most getters delegate straight to the job,
 * the print-code and prevent-throw queries go to the built config, and getDpi combines both.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.bean.media.MediaType;
import com.sankuai.erp.core.utils.ConfigUtil;

public class PrintJobWrapper {
    /**
     * Created fresh and final, so each wrapper holds its own result object.
     */
    public final ReceiptResult result = new ReceiptResult();
    /**
     * Never reassigned but not null-checked: a wrapper built around a null job fails on any
     * delegating getter.
     */
    public final PrintJob printJob;
    public final DriverConfig driverConfig;
    public FontWidthParameter fontWidthParameter;
    public long printId;
    public String debugInfo;

    public PrintJobWrapper(PrintJob printJob){
        // Passing null selects FontWidthParameter.createDefault() and a dpi of 0 in the built
        // config.
        this(printJob,null);
    }

    public PrintJobWrapper(final PrintJob printJob, final DriverConfigWrapper driverConfigWrapper){
        this.printJob = printJob;
        this.fontWidthParameter = driverConfigWrapper != null ? driverConfigWrapper.getFontWidthParameter() : FontWidthParameter.createDefault();
        // Settings are read once here, so later changes to driverConfigWrapper do not reach this
        // config.
        this.driverConfig = DriverConfig.newBuilder()
                .printCodeStatus(ConfigUtil.isPrintCodeEnabled(driverConfigWrapper) ? DriverConfigItemStatus.ENABLE : DriverConfigItemStatus.UN_ENABLE)
                .startPrintCodeFormat(ConfigUtil.getStartPrintCode(driverConfigWrapper))
                .endPrintCodeFormat(ConfigUtil.getEndPrintCode(driverConfigWrapper))
                .openWinDriverDrawMode(ConfigUtil.isWinDriverDrawMode(driverConfigWrapper))
                .enablePreventThrow(ConfigUtil.isPreventThrowEnabled(driverConfigWrapper))
                .dpi(driverConfigWrapper!= null?driverConfigWrapper.getDpi().dpi:0).build();
    }

    public int getBeepCount(){
        return printJob.getBeepCount();
    }

    public int getBeepTime(){
        return printJob.getBeepTime();
    }

    /**
     * Prefers the job's own dpi when it is above 0: with job dpi 0 and config dpi 300 the result
     * is DPI.fromDpi(300), and with neither set it is DPI.fromDpi(0).
     */
    public DPI getDpi(){
        return DPI.fromDpi(printJob.getDpi() > 0 ? printJob.getDpi() : driverConfig.getDpi());
    }

    public String getEndPrintCodeFormat(){
        return driverConfig.getEndPrintCodeFormat();
    }

    public int getFeedLine(){
        return printJob.getFeedLine();
    }

    public String getJobId() {
        return printJob.getJobId();
    }

    public int getLineSpacing(){
        return printJob.getLineSpacing();
    }

    public MediaType getMediaType(){
        return printJob.getMediaType();
    }

    public Paper getPaper(){
        return printJob.getPaper();
    }

    public byte[] getPrintData(){
        return printJob.getPrintData();
    }

    public String getPuid() {
        return printJob.getPuid();
    }

    public String getReason() {
        return printJob.getReason();
    }

    public String getSource() {
        return printJob.getSource();
    }

    public String getStartPrintCodeFormat(){
        return driverConfig.getStartPrintCodeFormat();
    }

    public JobStatus getStatus(){
        return printJob.getStatus();
    }

    public String getTemplate(){
        return printJob.getTemplate();
    }

    public long getTimestamp(){
        return printJob.getTimestamp();
    }

    public JobType getType(){
        return printJob.getType();
    }

    public int getWidth(){
        return printJob.getWidth();
    }

    public boolean isBitmap(){
        return printJob.isBitmap();
    }

    public boolean isBizz(){
        return printJob.isBizz();
    }

    public boolean isContainsInstructions(){
        return printJob.isContainsInstructions();
    }

    public boolean isCutPaper(){
        return printJob.isCutPaper();
    }

    public boolean isEnablePreventThrow(){
        return driverConfig.isEnablePreventThrow();
    }

    /**
     * True only for ENABLE; any other status, null included, counts as disabled.
     */
    public boolean isEnablePrintCode(){
        return driverConfig.getPrintCodeStatus() == DriverConfigItemStatus.ENABLE;
    }

    public boolean isOpenBox(){
        return printJob.isOpenBox();
    }

    /**
     * Any nonzero repeat counts, so -1 and 2 both return true.
     */
    public boolean isRepeat(){
        return printJob.getRepeat() != 0;
    }

    public boolean isSchdule(){
        return printJob.isSchdule();
    }

    /**
     * Derived only from whether the job's mediaType is set.
     */
    public boolean isSupportMedia(){
        return getMediaType() != null;
    }
}
