/*
 * Measures text for instruction printing without rendering it: each character adds a fixed width
 * from the receipt config, and the sum is scaled by the font's horizontal factor. Height is the
 * font size times the vertical factor. The whole height is reported as descent and bottom, and
 * top, baseline, ascent and leading are zero.
 */
package com.sankuai.erp.core.parser.calculate;

import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintMeasurementData;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 指令打印测量器
 */
public class InstructionTextMeasurer implements TextMeasurer {
    private static final Logger logger = LoggerFactory.getLogger("InstructionTextMeasurer");
    private final PrintReceiptConfig config;

    public InstructionTextMeasurer(PrintReceiptConfig config) {
        this.config = config;
    }


    private int textWidth(String text) {
        // Empty text measures as zero width, so the result keeps its scaled height but has no
        // width.
        if (StringUtil.isEmpty(text)) {
            logger.error("text is empty");
            return 0;
        }

        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Non-ASCII characters take the wide size from getChineseSize and all others take
            // getFontASize; for example, with sizes 24 and 12, "ab中" gives 12 + 12 + 24 = 48.
            width += StringUtil.isNonAscii(c) ? config.getChineseSize() : config.getFontASize();
        }
        return width;
    }

    private int scaledHeight(int fontSize, float scaleY) {
        // Rounds up, so a fractional scale never shrinks the box below the glyphs; for example, 24
        // × 1.1 = 26.4 becomes 27.
        return (int) Math.ceil(fontSize * scaleY);
    }

    private int scaledWidth(String text, float scaleX) {
        return (int) Math.ceil(textWidth(text) * scaleX);
    }

    @Override
    public PrintMeasurementData measure(String text, PrintFont printFont) {
        if (printFont == null) {
            // A null font yields an all-default measurement rather than an exception.
            return new PrintMeasurementData();
        }

        PrintMeasurementData data = new PrintMeasurementData();
        data.leading = 0;
        data.height = scaledHeight(printFont.fontSize, printFont.yFontScale);
        data.width = scaledWidth(text, printFont.xFontScale);
        data.sourceWidth = data.width;
        // The whole height is placed below the baseline at 0, so descent and bottom equal height.
        data.descent = data.height;
        data.baseline = 0;
        data.ascent = 0;
        data.bottom = data.height;
        data.top = 0;
        return data;
    }
}
