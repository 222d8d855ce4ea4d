/*
 * Builds the bytes sent before and after a receipt body. In debug mode both ends begin by turning
 * underline off. convertStart wraps an optional start print code in line feeds. convertEnd feeds
 * paper by a line count offset per print type, then optionally writes the end print code.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Tzx 票据首尾控制指令的差异
 */
public class TzxEscInstructionControlConverter extends EscInstructionControlConverter {
    /**
     * Lines subtracted from the requested feed for printers other than ESC_BUMP.
     */
    private static final int DEFAULT_FEED_OFFSET = 4;

    // Bump 打印机的走纸偏移行数
    private static final int BUMP_FEED_OFFSET = 9;

    private static final Logger LOGGER = LoggerFactory.getLogger("EscInstructionControlConverter");

    private final PrintType printType;

    public TzxEscInstructionControlConverter(PrintType printType) {
        this.printType = printType;
    }

    @Override
    public byte[] convertEnd(PrintJobWrapper requestWrapper) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            if (instructionSet.isDebug()) {
                os.write(instructionSet.setUnderline(false));
            }
            // -1 表示未指定走纸行数
            int feedLines = requestWrapper.getFeedLine() == -1 ? instructionSet.getRetryCount() : requestWrapper.getFeedLine();
            int defaultFeedLine = (printType == PrintType.ESC_BUMP) ? BUMP_FEED_OFFSET : DEFAULT_FEED_OFFSET;
            // Example: with 6 feed lines and a Chinese width of 24, a Bump printer gives (6 - 9) *
            // 24 = -72, so six lineFeed commands are written. Any other printer gives (6 - 4) * 24
            // = 48, written through setHorizontalTab.
            int feedSize = (feedLines - defaultFeedLine) * requestWrapper.fontWidthParameter.getChinese();
            // Only used in the negative branch. It needs both auto-feed support and a paper cut
            // request.
            boolean customFeed = instructionSet.isAutoFeed() && requestWrapper.isCutPaper();
            if (feedSize < 0) {
                // 偏移为负时逐行走纸
                for (int i = 0; i < feedLines; i++) {
                    os.write(instructionSet.lineFeed());
                }
                // 需要切纸时追加指令
                if (customFeed) {
                    os.write(instructionSet.selfTest());
                }
            } else {
                // 按计算出的偏移量走纸
                os.write(instructionSet.setHorizontalTab(feedSize));
            }

            // 打印印签码
            if (requestWrapper.isEnablePrintCode()) {
                // 恢复字体为1倍
                os.write(instructionSet.setCharSize(1, 1, false));
                // 在打印印签码前恢复为默认字体
                os.write(instructionSet.resetPrinter());
                // The print code is formatted from the end format and encoded to GBK using
                // driverRecords.getCount(), after size and printer are reset.
                os.write(StringUtil.formatToGbkBytes(formatPrintCode(requestWrapper, requestWrapper.getEndPrintCodeFormat()), driverRecords.getCount()));
            }
        } catch (IOException e) {
            // On an IOException, whatever bytes were written so far are still returned.
            LOGGER.error("buildAfterControl -> {} ", e);
        }
        return os.toByteArray();
    }

    @Override
    public byte[] convertStart(PrintJobWrapper requestWrapper) {
        ByteArrayOutputStream printData = new ByteArrayOutputStream();
        try {
            if (instructionSet.isDebug()) {
                printData.write(instructionSet.setUnderline(false));
            }
            if (requestWrapper.isEnablePrintCode()) {
                // Line feeds before and after keep the start print code on its own line.
                printData.write(instructionSet.lineFeed());
                // 恢复字体为1倍
                printData.write(instructionSet.setCharSize(1, 1, false));
                // 在打印印签码前恢复为默认字体
                printData.write(instructionSet.resetPrinter());
                printData.write(StringUtil.formatToGbkBytes(formatPrintCode(requestWrapper, requestWrapper.getStartPrintCodeFormat()), driverRecords.getCount()));
                printData.write(instructionSet.lineFeed());
            }
        } catch (Exception e) {
            LOGGER.error("buildPreControl -> {} ", e);
        }
        return printData.toByteArray();
    }
}
