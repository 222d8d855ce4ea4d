/*
 * Produces the control bytes that bracket each print job: convertStart yields the prefix and
 * convertEnd the suffix, each built in a fresh local buffer from the job wrapper's settings. The
 * instruction set, driver records and space-prefix flag arrive through setters, so
 * setInstructionSet must run before either conversion, and setDriverRecords before any job with a
 * print code enabled. Both methods log the exceptions they catch and return the bytes written up
 * to that point. formatPrintCode shapes the print code text the same way at both ends.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.MTInstructionSet;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 指令打印机控制指令转换器
 */
public class EscInstructionControlConverter implements ControlConverter<byte[]> {
    private static final Logger LOGGER = LoggerFactory.getLogger(EscInstructionControlConverter.class.getSimpleName());

    protected EscInstructionSet instructionSet;

    protected DriverRecords driverRecords;

    /**
     * When true, print code text is used as given; otherwise non-bitmap jobs get a leading space.
     */
    protected boolean skipSpacePrefix;

    /**
     * 转换结束指令
     *
     * @param printJobWrapper
     * @return
     */
    @Override
    public byte[] convertEnd(PrintJobWrapper printJobWrapper) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // 关闭颜色模式
            if (instructionSet.supportColor()) {
                buffer.write(instructionSet.color(false));
            }
            // 恢复默认行间距
            if (printJobWrapper.getLineSpacing() > 0) {
                buffer.write(instructionSet.setDefaultLineSpacing());
            }

            // 打印结束打印空行
            int feedLine = printJobWrapper.getFeedLine() == -1 ? instructionSet.defaultFeedLine()
                    : printJobWrapper.getFeedLine();
            for (int i = 0; i < feedLine; i++) {
                buffer.write(instructionSet.lineFeed());
            }
            // 打印结束切纸
            if (instructionSet.supportCutPaper() && printJobWrapper.isCutPaper()) {
                buffer.write(instructionSet.cutPaper());
            }
            // 打印结束是否播放声音
            if (instructionSet.supportBeep() && printJobWrapper.isBizz()) {
                buffer.write(
                        instructionSet.beep(printJobWrapper.getBeepCount(), printJobWrapper.getBeepTime()));
            }
            // 处理80C Pro TTS 播报
            if (instructionSet instanceof MTInstructionSet) {
                if (printJobWrapper.isSupportMedia()) {

                    int type = printJobWrapper.getMediaType().getType();
                    int times = 1;
                    int interval = 1;

                    byte[] commandTts = ((MTInstructionSet) instructionSet).buildCommand(type, times, interval);
                    buffer.write(commandTts);

                    LOGGER.debug("80CPro打印机播报语音务：任务类型{}，播报次数{}，播报时间间隔为{}秒",
                            printJobWrapper.getMediaType(), times, interval);
                }
            }
            // 切换回标准打印模式

            buffer.write(instructionSet.standardMode());
            // Mode, reverse, font style and align are reset after cutting so the end print code
            // below prints as plain left-aligned text.
            buffer.write(instructionSet.setReverseColor(false));
            buffer.write(instructionSet.setFontStyle(false, false, false));
            buffer.write(instructionSet.alignLeft());

            // 添加结束编号
            if (printJobWrapper.isEnablePrintCode()) {
                String str = formatPrintCode(printJobWrapper, printJobWrapper.getEndPrintCodeFormat());

                // The driver records' count is passed along with the formatted text to produce the
                // bytes written.
                buffer.write(StringUtil.formatToGbkBytes(str, driverRecords.getCount()));
            }
        } catch (IOException e) {
            LOGGER.error("buildAfterControl -> {} ", e);
        }
        return buffer.toByteArray();
    }

    /**
     * 转换开始指令
     *
     * @param printJobWrapper
     * @return
     */
    @Override
    public byte[] convertStart(PrintJobWrapper printJobWrapper) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            if (instructionSet.supportAsb()) {
                // 关闭ASB
                buffer.write(instructionSet.closeAsb());
            }
            // 关闭颜色模式
            if (instructionSet.supportColor()) {
                buffer.write(instructionSet.color(false));
            }
            // With a print code, it is printed in standard mode, plain style and left align,
            // between two line feeds; otherwise only standard mode is set.
            if (printJobWrapper.isEnablePrintCode()) {
                buffer.write(instructionSet.lineFeed());
                buffer.write(instructionSet.standardMode());
                buffer.write(instructionSet.setFontStyle(false, false, false));
                buffer.write(instructionSet.alignLeft());

                String str = formatPrintCode(printJobWrapper, printJobWrapper.getStartPrintCodeFormat());

                buffer.write(StringUtil.formatToGbkBytes(str, driverRecords.getCount()));
                buffer.write(instructionSet.lineFeed());

            } else {
                buffer.write(instructionSet.standardMode());
            }
            // Custom spacing set here is undone by convertEnd for the same job.
            if (printJobWrapper.getLineSpacing() > 0) {
                buffer.write(instructionSet.setLineSpacing(printJobWrapper.getLineSpacing()));
            }
            buffer.write(instructionSet.setReverseColor(false));

        } catch (Exception e) {
            LOGGER.error("buildPreControl -> {} ", e);
        }
        return buffer.toByteArray();
    }

    protected String formatPrintCode(PrintJobWrapper printJobWrapper, String endPrintCodeFormat) {

        // A space is prefixed unless skipSpacePrefix is set or the job is a bitmap job, e.g. a
        // format "ABC" becomes " ABC" for a text job; the parameter receives both start and end
        // formats.
        String str = skipSpacePrefix || printJobWrapper.isBitmap() ? endPrintCodeFormat : " " + endPrintCodeFormat;
        return str;
    }

    public void setDriverRecords(DriverRecords driverRecords) {
        this.driverRecords = driverRecords;
    }

    public void setSkipSpacePrefix(boolean skipSpacePrefix) {
        this.skipSpacePrefix = skipSpacePrefix;
    }

    public void setInstructionSet(EscInstructionSet escInstructionSet) {
        this.instructionSet = escInstructionSet;
    }
}
