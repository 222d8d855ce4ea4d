/*
 * Turns one text element into a list of per-line elements placed inside the element's box.
 * calculateElement reads the box size and hands it to splitTextElements. That method measures the
 * whole content, breaks it into width-fitting lines with splitLines and, when the lines exceed
 * what the box height holds, either shrinks the font once and retries (zoom on TSPL jobs) or
 * truncates. createLineElements then stacks the lines one text height apart, aligns each one and
 * builds it through createElement, which resolves integer font scales. The input text's font
 * object is changed along the way: descent, baseline, height and scales.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.BeyondPrintType;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.FontType;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintMeasurementData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.parser.calculate.TextMeasurer;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text element calculator
 */
public abstract class BaseTextCalculator extends AbstractCalculator<CalculateElement, PrintElement> {
    /**
     * createLogger runs during field initialisation, before the subclass constructor body, so an
     * override must not rely on the subclass's own instance fields.
     */
    private final Logger logger = createLogger();

    @Override
    protected CalculateReceiptData<CalculateElement> calculateElement(PrintElement element, PrintReceiptParams receiptParams) {
        List<CalculateElement> calculateElements = new ArrayList<>();
        CalculateReceiptData<CalculateElement> calculateReceiptData = new CalculateReceiptData<>();
        ReceiptLayout receiptLayout = element.receiptLayout;
        ReceiptText receiptText = element.receiptText;
        // A missing text or layout gives an empty result rather than failing.
        if (receiptText == null || receiptLayout == null) {
            return new CalculateReceiptData<>();
        }
        // Only the box sizes are read from this copy; the per-line layouts are later copied from
        // element.receiptLayout itself.
        receiptLayout = new ReceiptLayout(receiptLayout);
        MeasureToolFactory.forParams(receiptParams);
        int boxWidth = receiptLayout.measuredBoxWidth;

        // needsZoomAdjust yields 1 or 0, which is the number of shrink-and-retry passes
        // splitTextElements may make before truncating.
        List<CalculateElement> lineElements = splitTextElements(element, receiptText, receiptParams,
                receiptLayout.measuredBoxHeight, boxWidth,
                needsZoomAdjust(element, receiptParams));
        calculateElements.addAll(lineElements);
        calculateReceiptData.setElements(calculateElements);
        return calculateReceiptData;
    }

    /**
     * Font scales are resolved by font type: DEFAULT maps doubleWidth/doubleHeight to 2 or 1, SIZE
     * uses fontSize for both axes except in bitmap mode (always 1), and any other type truncates
     * the existing float scales, e.g. 1.9 becomes 1. The scales are written back into the shared
     * PrintFont and feedLine is set on the passed layout before it is copied; the text itself is
     * stored by reference. The element id is the subclass's getType().
     */
    protected CalculateElement createElement(ReceiptText receiptText, ReceiptLayout receiptLayout, boolean bitmapMode) {
        PrintFont printFont = receiptText.printFont;
        int xScale = 1;
        int yScale = 1;
        if (printFont.fontType == FontType.DEFAULT) {
            xScale = doubleOrOne(printFont.doubleWidth);
            yScale = doubleOrOne(printFont.doubleHeight);
        } else if (printFont.fontType == FontType.SIZE) {
            xScale = fontSizeOrOne(bitmapMode, printFont.fontSize);
            yScale = fontSizeOrOne(bitmapMode, printFont.fontSize);
        } else {
            xScale = (int) printFont.xFontScale;
            yScale = (int) printFont.yFontScale;
        }

        printFont.xFontScale = xScale;
        printFont.yFontScale = yScale;
        receiptLayout.feedLine = true;
        CalculateElement recipeCalculateElement = new CalculateElement();
        recipeCalculateElement.receiptLayout = new ReceiptLayout(receiptLayout);
        recipeCalculateElement.receiptText = receiptText;
        recipeCalculateElement.elementId = getType();
        return recipeCalculateElement;
    }

    /**
     * Greedy per-character wrap: each character is measured alone and widths are summed, so the
     * whole line is never re-measured. For example, with boxWidth 10 and every character 4 wide,
     * "abc" gives "ab" (8) and then "c", because 8 + 4 > 10. A '\n' always ends the current line,
     * so consecutive newlines produce empty strings.
     */
    protected List<String> splitLines(TextMeasurer textMeasurer, ReceiptText receiptText, int boxWidth) {
        PrintFont printFont = receiptText.printFont;
        int lineWidth = 0;
        StringBuilder currText = new StringBuilder();
        List<String> textList = new ArrayList<>();
        StringBuilder lineText = new StringBuilder();
        String text = receiptText.content;
        /**
         * Traverse the text char by char and break it into lines that fit the box width
         */
        for (int i = 0; i < text.length(); i++) {
            char currChar = text.charAt(i);
            if ('\n' == currChar) {
                // finish the current line and clear
                textList.add(lineText.toString());
                lineText.setLength(0);
                currText.setLength(0);
                lineWidth = 0;
                continue;
            }
            currText.append(currChar);

            PrintMeasurementData measure = measureText(textMeasurer, printFont, String.valueOf(currChar));
            int charWidth = measure.width;
            // The break happens before the character that would push the line past boxWidth, so a
            // line's summed width never exceeds boxWidth unless it holds one oversized character.
            if (lineWidth + charWidth > boxWidth) {
                // a single char does not fit into an empty line
                if (currText.length() == 1) {
                    logger.warn("splitPrintTextWithMaxWidth() -> The width is so small; Can't put a word maxWidth:{} , char:{}", boxWidth, currChar);
                    return Collections.emptyList();
                }
                textList.add(lineText.toString());
                lineText.setLength(0);
                currText.setLength(0);
                // The overflowing character becomes the start of the next line, so currText now
                // has length 1 and the following character makes it 2.
                currText.append(currChar);
                lineWidth = 0;
            }
            lineText.append(currChar);
            lineWidth += charWidth;
        }
        // The last line is always added, so empty content yields one empty line and a trailing
        // '\n' yields a trailing empty line.
        textList.add(lineText.toString());
        return textList;
    }

    private int doubleOrOne(boolean doubleWidth) {
        return doubleWidth ? 2 : 1;
    }

    private int fontSizeOrOne(boolean bitmapMode, int fontSize) {
        return bitmapMode ? 1 : fontSize;
    }

    private PrintMeasurementData measureText(TextMeasurer textMeasurer, PrintFont printFont, String text) {
        return textMeasurer.measure(text, printFont);
    }

    /**
     * Split text element to lines
     */
    private List<CalculateElement> splitTextElements(PrintElement element, ReceiptText receiptText, PrintReceiptParams receiptParams, int boxHeight, int boxWidth, int maxDiff) {
        // The whole content is measured once, and that height, baseline and descent are stored on
        // the shared font and used as the line metrics for every line. With nowrap only the first
        // width-fitted line is kept. Otherwise maxLines is boxHeight / height using integer
        // division. For example, a box of 50 with a height of 24 holds 2 lines, so 5 lines either
        // trigger a shrink retry or are cut to 2. At least one line is always kept, even when the
        // box is shorter than one line.
        TextMeasurer textMeasurer = MeasureToolFactory.forParams(receiptParams);
        PrintFont printFont = receiptText.printFont;
        PrintMeasurementData data = measureText(textMeasurer, printFont, receiptText.content);
        printFont.fontDecent = data.descent;
        printFont.baseLine = data.baseline;
        printFont.fontHeight = data.height;
        List<String> lineTexts = splitLines(textMeasurer, receiptText, boxWidth);
        if (CollectionsUtil.isEmpty(lineTexts)) {
            return Collections.emptyList();
        }
        int lineLimit = 1;
        if (!receiptText.nowrap) {
            lineLimit = lineTexts.size();
            int maxLines = boxHeight / data.height;
            if (maxLines < lineLimit) {
                if (maxDiff > 0) {
                    // The font is shrunk in place on receiptText, and the recursion re-measures
                    // and re-splits with it. maxDiff - 1 reaches 0 after one retry when
                    // needsZoomAdjust gave 1.
                    shrinkFont(receiptText, 0.5F, receiptParams.isBitmap());
                    return splitTextElements(element, receiptText, receiptParams, boxHeight, boxWidth, maxDiff - 1);
                }
                // Text lines > Max lines
                // Truncate
                lineLimit = Math.max(1, maxLines);
            }
        }
        return createLineElements(lineTexts.subList(0, lineLimit), element, data, textMeasurer, boxWidth, receiptParams.isBitmap());
    }

    /**
     * Each line gets fresh copies of the element's text and layout, with box and content height
     * both equal to the whole-content height. Lines therefore sit at y = 0, h, 2h and so on. An
     * empty line becomes a single space so it still has measurable content and keeps its row. X
     * comes from alignOffset against the box width.
     */
    private List<CalculateElement> createLineElements(List<String> subLines, PrintElement element, PrintMeasurementData data, TextMeasurer textMeasurer, int boxWidth, boolean bitmapMode) {
        int lineLimit = subLines.size();
        int measuredContentY = 0;
        List<CalculateElement> lineElements = new ArrayList<>();
        ReceiptText receiptText = element.receiptText;
        ReceiptLayout receiptLayout = element.receiptLayout;
        for (int i = 0; i < lineLimit; i++) {
            ReceiptText device = new ReceiptText(receiptText);
            device.printFont.baseLine = data.baseline;
            ReceiptLayout currentLayout = new ReceiptLayout(receiptLayout);
            device.content = subLines.get(i);
            if (StringUtil.isEmpty(device.content)) {
                device.content = " ";
            }
            currentLayout.measuredBoxHeight = currentLayout.measuredContentHeight = data.height;
            currentLayout.measuredContentWidth = measureText(textMeasurer, device.printFont, device.content).width;
            currentLayout.measuredContentX = alignOffset(receiptText.align, boxWidth, currentLayout.measuredContentWidth);
            currentLayout.measuredContentY = measuredContentY;
            lineElements.add(createElement(device, currentLayout, bitmapMode));
            measuredContentY += data.height;
        }
        return lineElements;
    }

    /**
     * Any value other than CENTER or RIGHT gives 0. With a box of 100 and content of 30, CENTER
     * gives 35 and RIGHT gives 70. Content wider than the box gives 0 for both.
     */
    private int alignOffset(Align align, int boxWidth, int contentWidth) {
        int offset = 0;
        if (align == Align.CENTER) {
            int space = boxWidth - contentWidth;
            offset += space > 0 ? space / 2 : 0;
        } else if (align == Align.RIGHT) {
            offset += Math.max(boxWidth - contentWidth, 0);
        }
        return offset;
    }

    /**
     * Shrink the font width, height, or font size (bitmap mode)
     *
     * @param text      data
     * @param sizeScale scaleSize
     * @return receiptText
     */
    private ReceiptText shrinkFont(ReceiptText text, float sizeScale, boolean bitmapMode) {
        // In bitmap mode only fontSize changes, truncated after scaling: 24 becomes 12 and 3
        // becomes 1. Otherwise each scale above 1 is multiplied by sizeScale, clamped to at least
        // 1 and floored: 4 becomes 2, while 3 and 2 both become 1. A scale of 1 is left alone. The
        // double flags are cleared so that createElement's DEFAULT branch no longer resolves to 2.
        PrintFont textFont = text.printFont;
        float xFontScale = textFont.xFontScale;
        float yFontScale = textFont.yFontScale;
        // in bitmap mode, only modify fontSize
        if (bitmapMode) {
            textFont.fontSize = (int) (textFont.fontSize * sizeScale);
        } else {
            if (xFontScale > 1) {
                float scale = (float) Math.floor(Math.max(xFontScale * sizeScale, 1.0F));
                textFont.xFontScale = scale;
                text.printFont.doubleWidth = false;
            }
            if (yFontScale > 1) {
                float scale = (float) Math.floor(Math.max(yFontScale * sizeScale, 1.0F));
                text.printFont.yFontScale = scale;
                text.printFont.doubleHeight = false;
            }
        }
        return text;
    }

    /**
     * Check if need zoom
     */
    private int needsZoomAdjust(PrintElement element, PrintReceiptParams receiptParams) {
        // The element's own beyondPrint overrides the params value. The result is 1 only for ZOOM
        // on a TSPL_XML job; every other combination gives 0.
        BeyondPrintType beyondPrintType = receiptParams.getBeyondPrint() != null ? receiptParams.getBeyondPrint() : null;
        // Each element prevails
        BeyondPrintType elementBeyondPrintType = element.receiptLayout.beyondPrint;
        if (elementBeyondPrintType != null) {
            beyondPrintType = elementBeyondPrintType;
        }
        boolean zoom = beyondPrintType == BeyondPrintType.ZOOM;
        boolean tspl = receiptParams.getJobType() == JobType.TSPL_XML;
        return zoom && tspl ? 1 : 0;
    }

    /**
     * Create logger
     */
    protected abstract Logger createLogger();
}
