/*
 * Lays out a "line" element as a single table row of three cells: a run of fill characters, the
 * text, and a second run of fill characters, so the text appears set into a rule. calculateElement
 * first derives a font size from the measured width of the fill character. It then measures the
 * text and one fill character, works out how many fill characters fit in the rest of the box
 * width, and splits that count before and after the text according to the alignment.
 * createLineCells builds the three cells left to right, each one starting where the previous one
 * ends. The element's own receiptText is written to: it is created when missing, and its font size
 * is overwritten.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.FontType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintMeasurementData;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.parser.calculate.TextMeasurer;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class LineCalculator extends BaseTextCalculator {

    private static final String LINE_CHAR = "-";

    /**
     * Builds one cell holding the given text at the given font size. The size is set before
     * measuring so the width and height match what will be printed. copyWith receives x and y of
     * -1, the character count as width, and the measured pixel width as widthPx.
     */
    private CalculateElement createTextElement(PrintElement printElement, int fontSize, String text, TextMeasurer textMeasure, int offset) {
        ReceiptText receiptText = new ReceiptText(printElement.receiptText);
        PrintFont printFont = receiptText.printFont;
        printFont.fontSize = fontSize;
        PrintMeasurementData textMeasurementData = textMeasure.measure(text, printFont);

        ReceiptLayout receiptLayout = ReceiptLayout.copyWith(printElement.receiptLayout,
                -1, -1,
                text.length(), 0,
                textMeasurementData.width, 0);


        CalculateElement calculateElement = new CalculateElement();
        //layoutType 为自由流,需要对elementX ， elementY进行赋值才可以定位到正确的位置
        receiptLayout.xOffset = offset;
        // Both xOffset and measuredContentX get the running offset, so each cell sits directly
        // after the cells before it.
        receiptLayout.measuredContentX = offset;
        receiptLayout.measuredContentY = 0;

        receiptLayout.measuredContentHeight = textMeasurementData.height;
        receiptLayout.measuredContentWidth = textMeasurementData.width;
        //强制换行-线表不需要上下对齐
        receiptLayout.feedLine = true;

        // The font type is forced to the default for every cell, so fill runs and text all measure
        // with the same face.
        printFont.fontType = FontType.DEFAULT;
        printFont.fontSize = fontSize;

        receiptText.content = text;
        // The font metrics are copied from the measurement so later stages can align the three
        // cells on a common baseline.
        printFont.baseLine = textMeasurementData.baseline;
        printFont.fontDecent = textMeasurementData.descent;
        printFont.fontAscent = textMeasurementData.ascent;
        printFont.fontLeading = textMeasurementData.leading;

        calculateElement.receiptText = receiptText;
        calculateElement.receiptLayout = receiptLayout;

        return calculateElement;
    }

    //格式化数据list
    private List<CalculateElement> createLineCells(PrintElement printElement,
                                                   TextMeasurer textMeasure,
                                                   String text, int fontSize,
                                                   String beforeTabString, String afterTabString) {

        List<CalculateElement> calculateElements = new ArrayList<>();

        //初始化左边的下划线所占控件
        CalculateElement leftCell = createTextElement(printElement, fontSize, beforeTabString, textMeasure, 0);
        // Fill cells are tagged "line" and the text cell "td", which lets consumers tell the two
        // apart inside the row.
        leftCell.elementId = "line";
        //记录等会真实内容在x轴的偏移位置
        int offset = 0 + leftCell.receiptLayout.measuredContentWidth;

        //添加真实内容
        CalculateElement textElement = createTextElement(printElement, fontSize, text, textMeasure, offset);
        textElement.elementId = "td";

        // The right fill cell starts at the left width plus the text width.
        offset += textElement.receiptLayout.measuredContentWidth;

        //初始化后边的下划线所占空间
        CalculateElement rightCell = createTextElement(printElement, fontSize, afterTabString, textMeasure, offset);
        rightCell.elementId = "line";


        // The order matters because calculateElement takes the row height from the last cell.
        calculateElements.add(leftCell);
        calculateElements.add(textElement);
        calculateElements.add(rightCell);
        return calculateElements;
    }

    //测量字符串的宽度
    private int measureTextWidth(TextMeasurer textMeasure, PrintFont printFont, String string) {
        PrintMeasurementData printMeasurementData = textMeasure.measure(string, printFont);
        return printMeasurementData.width;
    }

    //计算最佳字体
    private int calculateLineFontSize(PrintElement printElement, TextMeasurer textMeasure, PrintReceiptConfig printReceiptConfig, String lineChar) {

        PrintFont printFont = printElement.receiptText.printFont;
        // The configured Chinese size is the base size used when the font has no size of its own
        // (fontSize == 0).
        int fontSize = printReceiptConfig.getChineseSize();
        //有指定字号使用指定字号,没有指定字号使用中文字号
        fontSize = printFont.fontSize == 0 ? fontSize : printFont.fontSize;
        //取一个字符的宽度
        int calValue = measureTextWidth(textMeasure, printFont, lineChar) / lineChar.length();
        // Scales the size by fontSize / (2 × char width). Example: size 24 with a 12 px character
        // gives 24 × 24 / 24 = 24, while an 8 px character gives 24 × 24 / 16 = 36.
        return (int) Math.round(fontSize * (fontSize / (calValue * 2.0)));
    }

    //根据position的不同给出真实内容的位置,偏移offset
    private int alignOffset(Align position, int offset) {
        // Returns how many of the fill characters go before the text. Example with 23 fill
        // characters: RIGHT puts all 23 before it, CENTER puts 11 before it (integer division),
        // and LEFT or any other value puts 0 before it, so the remainder goes after the text.
        switch (position) {
            case RIGHT:
                break;
            case CENTER:
                offset /= 2;
                break;
            default:
                offset = 0;
                break;
        }
        return offset;
    }

    //重复改字符line次
    private String repeatChar(int line, String lineChar) {
        StringBuilder sb = new StringBuilder();
        // When the count is zero or negative the loop never runs and the result is an empty
        // string. This happens whenever the text is at least as wide as the box.
        for (int i = 0; i < line; i++) {
            sb.append(lineChar);
        }
        return sb.toString();
    }

    @Override
    protected CalculateReceiptData<CalculateElement> calculateElement(PrintElement printElement, PrintReceiptParams params) {
        PrintReceiptConfig printReceiptConfig = params.getPrintReceiptConfig();
        ReceiptText printElementReceiptText = printElement.receiptText;
        ReceiptLayout printReceiptLayout = printElement.receiptLayout;
        // When there is no text, an empty one is created with the Chinese size and stored back on
        // the element, so the later reads of content, align and printFont have an object to work
        // on.
        if (printElementReceiptText == null) printElementReceiptText = printElement.receiptText = ReceiptUitl.createTextElement("", false, false, printReceiptConfig.getChineseSize()).receiptText;

        //创建文本测量工具
        TextMeasurer textMeasure = MeasureToolFactory.forParams(params);

        String lineString = printElementReceiptText.lineChar;
        //用户没有特别指定LINE_CHAR，使用缺省值LINE_CHAR
        if (StringUtil.isEmpty(lineString)) lineString = LINE_CHAR;

        String text = printElementReceiptText.content;
        Align position = printElementReceiptText.align;
        // With no alignment set, the text is centred between two fill runs.
        if (position == null) position = Align.CENTER;

        //自动取合适的字体
        int fontSize = calculateLineFontSize(printElement, textMeasure, printReceiptConfig, lineString);
        // The derived size is written into the element's own font. The following measurements of
        // the text and the fill character therefore use it.
        printElementReceiptText.printFont.fontSize = fontSize;

        //获取行宽
        int printCellWidth = printReceiptLayout.measuredBoxWidth;

        PrintFont printFont = printElementReceiptText.printFont;
        //取一段文字的宽度
        int textWidth = measureTextWidth(textMeasure, printFont, text);

        //取一个下划线字符的宽度
        int lineCharWith = measureTextWidth(textMeasure, printFont, lineString);

        //填充量  = (控件总宽度-实际消息宽度)/下划线字符宽度
        int fillCount = (printCellWidth - textWidth) / (lineCharWith <= 0 ? 1 : lineCharWith);

        //计算偏移量后的重复下划线次数
        int beforeOffsetCount = alignOffset(position, fillCount);
        //字符串构造,这样才能用线表的方式左右对齐
        String beforeTabString = repeatChar(beforeOffsetCount, lineString);
        //计算偏移量后的重复下划线次数(后面)
        String afterTabString = repeatChar(fillCount - beforeOffsetCount, lineString);

        List<CalculateElement> calculateElements = new ArrayList<>();
        CalculateElement trElement = new CalculateElement();

        List<CalculateElement> tds = createLineCells(printElement, textMeasure, text, fontSize, beforeTabString, afterTabString);
        trElement.childElements = tds;
        //重新构造一个ReceiptLayout
        ReceiptLayout rowContentLayout = new ReceiptLayout(printReceiptLayout);
        //获取内容的高度
        int maxHeight = CollectionsUtil.last(trElement.childElements).receiptLayout.measuredContentHeight;
        rowContentLayout.measuredContentHeight = maxHeight;
        trElement.receiptLayout = rowContentLayout;
        trElement.elementId = "tr";
        calculateElements.add(trElement);
        CalculateReceiptData<CalculateElement> calculateResult = new CalculateReceiptData<>();
        // The relative height reported to the caller equals the height of this single row.
        calculateResult.setRelativeElementsHeight(rowContentLayout.measuredContentHeight);
        calculateResult.setElements(calculateElements);
        return calculateResult;
    }

    @Override
    public String getType() {
        return "line";
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger(LineCalculator.class.getSimpleName());
    }
}
