/*
 * Describes one print job's rendering setup. Its constructor passes DPI, paper, job type, render
 * type, printer info, font widths and bitmap size to PrintReceiptParamsRegistry. From these it
 * builds a PrintReceiptConfig and derives several scale factors. Everything except beyondPrint is
 * final, so the object is fixed once constructed. The is* helpers answer common questions from the
 * stored job type and render type.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.parser.PrintReceiptParamsRegistry;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.erp.core.utils.PrinterInfoUtils;

@KeepThis
public class PrintReceiptParams {
    /**
     * 判断是否需要切页并打印
     */
    private BeyondPrintType beyondPrint;

    private final boolean isScale;
    private final float scaleY;
    private final float scaleX;
    private final float scaleYByDpi;
    private final float scaleXByDpi;
    private final JobType jobType;
    private final ReceiptRenderType receiptRenderType;
    private final PrinterInfoUtils.PrinterInfo printerInfo;
    private final PrintReceiptConfig printReceiptConfig;
    private final Paper paper;

    /**
     * 打印机参数，描述打印预览到一个打印任务
     *
     * @param dpi                原始dpi值
     * @param paper              原始纸张值
     * @param jobType            打印模板
     * @param receiptRenderType  渲染方式
     * @param printerInfo        打印机信息
     * @param fontWidthParameter 原始字体宽度
     * @param bitmapWidth        原始位图宽度
     * @param bitmapHeight       原始位图高度
     */
    public PrintReceiptParams(DPI dpi, Paper paper, JobType jobType, ReceiptRenderType receiptRenderType,
            PrinterInfoUtils.PrinterInfo printerInfo, FontWidthParameter fontWidthParameter, int bitmapWidth,
            int bitmapHeight) {
        this.paper = paper;
        this.receiptRenderType = receiptRenderType;
        this.jobType = jobType;
        this.printerInfo = printerInfo;
        // The order of these steps matters. The config has to exist before needsRescale and
        // getHorizontalScale read it, isScale has to be computed before both scale calls use it,
        // and scaleX feeds into getFontScale.
        this.printReceiptConfig = PrintReceiptParamsRegistry.buildConfig(dpi, paper, receiptRenderType,
                fontWidthParameter, jobType);
        this.isScale = PrintReceiptParamsRegistry.needsRescale(this.printReceiptConfig, printerInfo, receiptRenderType,
                bitmapWidth, bitmapHeight);
        this.scaleX = PrintReceiptParamsRegistry.getHorizontalScale(this.printReceiptConfig, printerInfo, bitmapWidth,
                isScale);
        this.scaleY = PrintReceiptParamsRegistry.getFontScale(printerInfo, bitmapWidth, bitmapHeight, scaleX,
                isScale);
        // The DPI-based scales depend only on printer info and bitmap size, not on isScale or the
        // config.
        this.scaleXByDpi = PrintReceiptParamsRegistry.getWidthScale(printerInfo, bitmapWidth);
        this.scaleYByDpi = PrintReceiptParamsRegistry.getHeightScale(printerInfo, bitmapHeight);
    }

    public BeyondPrintType getBeyondPrint() {
        return beyondPrint;
    }

    public JobType getJobType() {
        return jobType;
    }

    public Paper getPaper() {
        return paper;
    }

    public PrintReceiptConfig getPrintReceiptConfig() {
        return printReceiptConfig;
    }

    public PrinterInfoUtils.PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public ReceiptRenderType getReceiptRenderType() {
        return this.receiptRenderType;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleXByDpi() {
        return scaleXByDpi;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleYByDpi() {
        return scaleYByDpi;
    }

    public boolean isBitmap() {
        return this.receiptRenderType.isBitmap();
    }

    /**
     * Decided by the job type alone, independent of the render type.
     */
    public boolean isEsc() {
        return jobType == JobType.ESC_XML;
    }

    /**
     * True only for ReceiptRenderType.INSTRUCTION. Bitmap detection is left to the render type's
     * own isBitmap.
     */
    public boolean isInstruction() {
        return receiptRenderType == ReceiptRenderType.INSTRUCTION;
    }

    public boolean isScale() {
        return this.isScale;
    }

    public void setBeyondPrint(BeyondPrintType beyondPrint) {
        this.beyondPrint = beyondPrint;
    }
}
