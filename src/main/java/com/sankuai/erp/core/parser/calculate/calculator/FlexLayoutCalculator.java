/*
 * Lays out a parent's text children horizontally across the full receipt width, packing them into
 * rows and stacking the rows. calculateElement adds each child to the current row while its text
 * width plus margins fits. An overflowing child goes to wrapLine, which may keep the first
 * fragment on the row, closes the row and, unless NOWRAP, spreads the rest over full-width rows
 * via wrapItemText. buildLine then positions each row through layoutChildren, using flex alignment
 * horizontally and bottom alignment against the tallest item. Input child texts and layouts are
 * mutated, and assignElementIds finally tags everything "flex-layout" with RELATIVE layout.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.FlexAlignType;
import com.sankuai.erp.core.bean.FlexWrapType;
import com.sankuai.erp.core.bean.LayoutType;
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
import com.sankuai.erp.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Flex 布局，横向排版
 * <p>
 * 横向依次排版，根据宽度换行，换行时根据横向对齐方式对齐
 * <p>
 * flex-wrap:nowrap 超过一行截断
 * </p>
 */
public class FlexLayoutCalculator extends AbstractCalculator<CalculateElement, PrintElement> {

    @Override
    public String getType() {
        return "flex-layout";
    }

    @Override
    protected CalculateReceiptData<CalculateElement> calculateElement(PrintElement parentElement, PrintReceiptParams receiptParams) {
        ReceiptLayout parentElementLayout = parentElement.receiptLayout;
        FlexWrapType flexWrapType = parentElementLayout.flexWrapType;
        FlexAlignType alignType = parentElementLayout.flexAlignType;
        // Unset alignment defaults to LEFT and unset wrap mode to WRAP.
        alignType = alignType == null ? FlexAlignType.LEFT : alignType;
        flexWrapType = flexWrapType == null ? FlexWrapType.WRAP : flexWrapType;

        List<PrintElement> targetChildren = parentElement.childElements;
        // Without children the result is empty.
        if (CollectionsUtil.isEmpty(targetChildren)) {
            return new CalculateReceiptData<>();
        }

        CalculateReceiptData<CalculateElement> calculateReceiptData = new CalculateReceiptData<>();
        List<PrintElement> lines = new ArrayList<>();
        List<PrintElement> currLineChindren = new ArrayList<>();

        PrintReceiptConfig receiptConfig = receiptParams.getPrintReceiptConfig();
        TextMeasurer measurer = MeasureToolFactory.forParams(receiptParams);
        // Rows are bounded by the receipt width from the config, not by the parent's own box
        // width.
        int width = receiptConfig.getReceiptWidth();
        int currlineWidth = 0;
        // 计算出哪些 flex-item 是一行，要确切知道哪个元素处于换行中为了要计算对齐方式
        for (PrintElement childPrintElement : targetChildren) {
            ReceiptText childReceiptText = childPrintElement.receiptText;
            ReceiptLayout childElementLayout = childPrintElement.receiptLayout;
            // Children lacking text or layout are left out of every row.
            if (childReceiptText == null || childElementLayout == null) {
                continue;
            }
            PrintMeasurementData measurementData = measureText(childReceiptText, measurer);
            // For example, with width 384 and 300 already used, a child of 60 plus margins of 2
            // and 2 takes 64, reaching 364, and stays on the row. A child of 100 overflows and is
            // wrapped.
            int txtWidth = measurementData.width + childElementLayout.marginStart + childElementLayout.marginEnd;
            if ((currlineWidth + txtWidth) > width) {
                // wrapLine returns the width already used on the new current row. That is the last
                // fragment's text width without margins, or 0 after NOWRAP. With NOWRAP the
                // overflowing item keeps only its first fragment or is dropped, and later children
                // fill a fresh row.
                currlineWidth = wrapLine(receiptParams, lines, currLineChindren, childPrintElement, flexWrapType,
                        measurer, currlineWidth);
                continue;
            }
            // 继续当前行
            currLineChindren.add(childPrintElement);
            currlineWidth += txtWidth;
        }
        // The trailing row is always appended even when empty; buildLine gives an empty row no
        // elementId, so the loop below drops it.
        PrintElement lastLine = new PrintElement();
        lastLine.childElements = new ArrayList<>(currLineChindren);
        lines.add(lastLine);

        int currentLocation = 0;
        List<CalculateElement> lineElements = new ArrayList<>();
        for (PrintElement line : lines) {
            if (line == null) {
                continue;
            }
            CalculateElement lineCalElement = buildLine(alignType, line, receiptParams, currentLocation);
            if (StringUtil.isEmpty(lineCalElement.elementId)) {
                continue;
            }
            // Each row's top is the sum of the heights of the rows before it.
            currentLocation += lineCalElement.receiptLayout.measuredContentHeight;
            lineElements.add(lineCalElement);
        }

        assignElementIds(lineElements);
        calculateReceiptData.setElements(lineElements);
        return calculateReceiptData;
    }

    /**
     * This overwrites the "flex-item" ids set by createElement with this calculator's type. Items
     * and their row are switched to RELATIVE layout, but a row with no child list keeps its layout
     * type.
     */
    private void assignElementIds(List<CalculateElement> lineElements) {
        for (CalculateElement lineElement : lineElements) {
            lineElement.elementId = getType();
            List<CalculateElement> targetChildren = lineElement.childElements;
            if (targetChildren == null) {
                continue;
            }
            for (CalculateElement targetLayout : targetChildren) {
                targetLayout.elementId = getType();
                targetLayout.receiptLayout.layoutType = LayoutType.RELATIVE;
            }
            lineElement.receiptLayout.layoutType = LayoutType.RELATIVE;
        }
    }

    /**
     * restWidth subtracts the item's marginStart but not its marginEnd, and the item's text is
     * split at that width. The first fragment stays only when restWidth exceeds half the fontSize
     * and the mode is not ITEM_WRAP. For example, with 384 - 300 - 4 = 80 and a fontSize of 24, 80
     * > 12, so the fragment is kept. Keeping it overwrites the input child's content with that
     * fragment.
     */
    private int wrapLine(PrintReceiptParams printReceiptParams, List<PrintElement> lines, List<PrintElement> currLineChindren,
                         PrintElement printElement, FlexWrapType flexWrapType, TextMeasurer measurer, int currlineWidth) {
        PrintReceiptConfig receiptConfig = printReceiptParams.getPrintReceiptConfig();
        BaseTextCalculator textCalculator = new TextCalculator();
        int width = receiptConfig.getReceiptWidth();
        ReceiptLayout targetLayout = printElement.receiptLayout;
        int marginStart = targetLayout.marginStart;
        ReceiptText receiptText = printElement.receiptText;
        int fontWidth = receiptText.printFont.fontSize;
        int restWidth = width - currlineWidth - marginStart;
        List<String> txtList = textCalculator.splitLines(measurer, receiptText, restWidth);
        // 剩余空间足够并且不是 flex-item 换行
        boolean keepFirst = restWidth > (fontWidth / 2) && flexWrapType != FlexWrapType.ITEM_WRAP;
        if (keepFirst) {
            // 在当前换行
            receiptText.content = CollectionsUtil.first(txtList);
            currLineChindren.add(printElement);
        }
        // 这一行结束
        PrintElement currLine = new PrintElement();
        currLine.childElements = new ArrayList<>(currLineChindren);
        lines.add(currLine);

        // The row was copied into currLine above, so clearing here starts an empty row without
        // touching the closed one.
        currLineChindren.clear();
        if (flexWrapType == FlexWrapType.NOWRAP) {
            return 0;
        }

        // This copy is taken after content may have been cut to the first fragment. WRAP therefore
        // rebuilds the remainder from txtList when the first fragment was kept; otherwise the copy
        // still has the full text.
        ReceiptText remainReceiptText = new ReceiptText(receiptText);
        String remainText = keepFirst ? remainingContent(flexWrapType, remainReceiptText, txtList)
                : remainReceiptText.content;
        remainReceiptText.content = remainText;
        // 继续下一行排版
        return wrapItemText(printReceiptParams, lines, currLineChindren, printElement, remainReceiptText);
    }

    /**
     * Text widths plus both margins of each item.
     */
    private int totalWidth(TextMeasurer textMeasurer, List<PrintElement> currLineChindren) {
        int width = 0;
        for (PrintElement childPrintElement : currLineChindren) {
            ReceiptLayout childElementLayout = childPrintElement.receiptLayout;
            ReceiptText childReceiptText = childPrintElement.receiptText;
            // This skip rule matches the one in layoutChildren, so restWidth is computed over
            // exactly the items that get placed.
            if (childElementLayout == null || childReceiptText == null) {
                continue;
            }
            PrintMeasurementData measurementData = measureText(childReceiptText, textMeasurer);
            width += measurementData.width + childElementLayout.marginStart + childElementLayout.marginEnd;
        }
        return width;
    }

    /**
     * restWidth is the receipt width minus the summed text widths and margins.
     * xpivot advances by width plus both margins. Returns the tallest text height, which the
     * caller adds to the vertical offset. createElement also mutates each child's font scales and
     * layout.
     */
    private int layoutChildren(FlexAlignType alignType, PrintReceiptParams printReceiptParams, List<CalculateElement> textCalculateElements,
                               List<PrintElement> targetChildren, int txtpivotX) {
        PrintReceiptConfig receiptConfig = printReceiptParams.getPrintReceiptConfig();
        TextMeasurer measurer = MeasureToolFactory.forParams(printReceiptParams);
        int totalWidth = totalWidth(measurer, targetChildren);
        int width = receiptConfig.getReceiptWidth();
        int restWidth = width - totalWidth;
        BaseTextCalculator calculator = new FlexItemCalculator();
        int xpivot = 0;
        int textHeight = 0;
        for (int index = 0; index < targetChildren.size(); index++) {
            // 对每个元素进行布局
            PrintElement childPrintElement = targetChildren.get(index);
            ReceiptText receiptText = childPrintElement.receiptText;
            ReceiptLayout childElementLayout = childPrintElement.receiptLayout;

            if (childElementLayout == null || receiptText == null) {
                continue;
            }
            PrintMeasurementData measurementData = measureText(receiptText, measurer);
            int width1 = childElementLayout.marginStart;
            // itemLength is the full child count of the row, including children skipped above.
            int justifyfiedOffset = justifiedX(alignType, width1, restWidth, xpivot, targetChildren.size(), index);
            int y = txtpivotX + measurementData.baseline;
            childElementLayout.measuredContentY = y;
            childElementLayout.measuredContentWidth = measurementData.width;
            childPrintElement.receiptText.printFont.fontDecent = measurementData.descent;
            xpivot += childElementLayout.measuredContentWidth + childElementLayout.marginStart + childElementLayout.marginEnd;
            textHeight = Math.max(measurementData.height, textHeight);
            // createElement copies the layout, so measuredContentX and the later baseline shift
            // land on the copy. The child's own layout keeps the measuredContentY and width set
            // above, and gains feedLine.
            CalculateElement recipeCalculateElement = calculator.createElement(receiptText, childElementLayout, printReceiptParams.isBitmap());
            recipeCalculateElement.receiptLayout.measuredContentX = justifyfiedOffset;
            textCalculateElements.add(recipeCalculateElement);
        }
        // 计算 baseline 对齐
        for (CalculateElement recipeCalculateElement : textCalculateElements) {
            ReceiptLayout targetLayout = recipeCalculateElement.receiptLayout;
            if (targetLayout == null) {
                continue;
            }

            ReceiptText receiptText = recipeCalculateElement.receiptText;
            if (receiptText == null || receiptText.printFont == null) {
                continue;
            }
            int y = targetLayout.measuredContentY;
            int oldY = y;
            int fontDecent = receiptText.printFont.fontDecent;
            // The new y equals the row top plus textHeight minus this item's descent, so the first
            // value (top plus baseline) is discarded. For example, with a top of 0, a tallest
            // height of 30 and a descent of 6, y becomes 24.
            int lineBottom = txtpivotX + textHeight - fontDecent - oldY;
            targetLayout.measuredContentY = y + lineBottom;
        }

        return textHeight;
    }

    /**
     * An empty row returns an element with no id and no layout, which calculateElement skips. The
     * row's x and y come from the first item's raw x/y, not its measured coordinates. Its width is
     * the last item's x minus the first item's x, and its height is the tallest item's height.
     */
    private CalculateElement buildLine(FlexAlignType alignType, PrintElement line, PrintReceiptParams params, int currentLocation) {
        CalculateElement lineCalElement = new CalculateElement();
        List<PrintElement> targetChildren = line.childElements;
        if (CollectionsUtil.isEmpty(targetChildren)) {
            return lineCalElement;
        }
        List<CalculateElement> textCalculateElements = new ArrayList<>();
        int textHeight = layoutChildren(alignType, params, textCalculateElements, targetChildren, currentLocation);
        lineCalElement.elementId = getType();
        lineCalElement.childElements = new ArrayList<>(textCalculateElements);
        ReceiptLayout lineLayout;

        if (!CollectionsUtil.isEmpty(lineCalElement.childElements)) {
            int x = CollectionsUtil.first(lineCalElement.childElements).receiptLayout.x;
            int y = CollectionsUtil.first(lineCalElement.childElements).receiptLayout.y;
            lineLayout = new ReceiptLayout(x, y, 0, 0, 0, 0);
            lineLayout.measuredContentX = CollectionsUtil.first(lineCalElement.childElements).receiptLayout.x;
            lineLayout.measuredContentY = CollectionsUtil.first(lineCalElement.childElements).receiptLayout.y;
            lineLayout.measuredContentWidth = CollectionsUtil.last(lineCalElement.childElements).receiptLayout.x
                    - lineLayout.x;
        } else {
            lineLayout = ReceiptLayout.defaultLayout();
        }
        lineLayout.measuredContentHeight = textHeight;
        lineCalElement.receiptLayout = lineLayout;
        return lineCalElement;
    }

    /**
     * The remainder is split at the full receipt width, and each fragment becomes a copy of the
     * item with marginStart 0. Every fragment except the last closes its own row; the last stays
     * on the open row, and its text width is returned as that row's used width. For example, three
     * fragments close two rows and leave one open. If the split fails, nothing is added and 0 is
     * returned.
     */
    private int wrapItemText(PrintReceiptParams printReceiptParams, List<PrintElement> lines, List<PrintElement> currLineChindren,
                             PrintElement printElement, ReceiptText receiptText) {
        TextMeasurer measurer = MeasureToolFactory.forParams(printReceiptParams);
        BaseTextCalculator calculator = new FlexItemCalculator();
        int print = printReceiptParams.getPrintReceiptConfig().getReceiptWidth();

        List<String> strings = calculator.splitLines(measurer, receiptText, print);
        int width = 0;
        for (int i = 0; i < strings.size(); i++) {
            PrintElement textPrintElement = addSplitElement(currLineChindren, printElement, strings.get(i));
            ReceiptText targetText = textPrintElement.receiptText;
            PrintMeasurementData measurementData = measureText(targetText, measurer);
            if (CollectionsUtil.isLastIndex(strings, i)) {
                // 如果是最后一行
                width = measurementData.width;
            } else {
                PrintElement line = new PrintElement();
                line.childElements = new ArrayList<>(currLineChindren);
                lines.add(line);
                currLineChindren.clear();
            }
        }
        return width;
    }

    /**
     * Continuation fragments get marginStart 0 so they start at the row's left edge. The child
     * list is copied into a new list while the items themselves are shared.
     */
    private PrintElement addSplitElement(List<PrintElement> currLineChindren, PrintElement printElement,
                                         String chunk) {
        ReceiptText oldTxt = printElement.receiptText;
        ReceiptLayout oldlayout = printElement.receiptLayout;
        ReceiptText receiptText = new ReceiptText(oldTxt);
        receiptText.content = chunk;

        PrintElement newPrintElement = new PrintElement();
        newPrintElement.receiptText = receiptText;

        ReceiptLayout receiptLayout = new ReceiptLayout(oldlayout);
        receiptLayout.marginStart = 0;
        newPrintElement.receiptLayout = receiptLayout;
        newPrintElement.elementId = printElement.elementId;
        if (printElement.childElements != null) {
            newPrintElement.childElements = new ArrayList<>(printElement.childElements);
        }
        currLineChindren.add(newPrintElement);
        return newPrintElement;

    }

    /**
     * In WRAP mode the fragments after the first are joined with no separator; '\n' characters
     * consumed by splitLines are not restored. For other modes the content is returned unchanged.
     */
    private String remainingContent(FlexWrapType flexWrapType, ReceiptText remainReceiptText, List<String> strings) {
        if (flexWrapType == FlexWrapType.WRAP) {
            StringBuilder text = new StringBuilder();
            for (int i = 1; i < strings.size(); i++) {
                text.append(strings.get(i));
            }
            return text.toString();
        } else {
            return remainReceiptText.content;
        }
    }

    private PrintMeasurementData measureText(ReceiptText receiptText, TextMeasurer measurer) {
        PrintFont printFont = receiptText.printFont;
        return measurer.measure(receiptText.content, printFont);
    }

    /**
     * Integer offsets are computed with restWidth = 100 and three items as the example. CENTER
     * shifts every item by 50 and RIGHT by 100. SPACE_BETWEEN adds 50 per preceding item, while a
     * single item gets 0. SPACE_AROUND uses 100 / 6 = 16, so items shift by 16, 48 and 80.
     * Unlisted types add nothing, and marginStart is always added last.
     */
    private int justifiedX(FlexAlignType flexAlignType, int marginStart, int restWidth, int xpivot, int itemLength, int i) {
        int justifyOffset = 0;
        switch (flexAlignType) {
            case LEFT:
                justifyOffset = xpivot;
                break;
            case RIGHT:
                justifyOffset = xpivot + restWidth;
                break;
            case CENTER:
                justifyOffset = xpivot + restWidth / 2;
                break;
            case SPACE_BETWEEN:
                if (itemLength <= 1) {
                    justifyOffset = 0;
                } else {
                    int offset = restWidth / (itemLength - 1);
                    justifyOffset = xpivot + i * offset;
                }
                break;
            case SPACE_AROUND:
                justifyOffset = xpivot + (i * 2 + 1) * (restWidth / (itemLength * 2));
                break;
            default:
                break;
        }
        return justifyOffset + marginStart;
    }
}
