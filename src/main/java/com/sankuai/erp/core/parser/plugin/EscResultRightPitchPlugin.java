/*
 * Prepares ESC-mode lines so that the horizontal gap after a cell is carried as a right pitch on
 * an element, not as an absolute x position. apply turns on pitch control for each top-level
 * element. A line without children is rebuilt by convertToTableRow into a "tr" that holds "td"
 * spacer cells and a left-aligned copy of the content. A line with children is shifted right by
 * one base character, gets a leading one-space cell, and then has its cells split so that only a
 * trailing character or trailing spaces carry the gap to the next cell. The base unit everywhere
 * is the config's font A size, widths come from the TextMeasurer built for the params, and the
 * passed elements are changed in place.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.FontDeformation;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.parser.calculate.TextMeasurer;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于ESC指令判断一行元素是否需要额外添加右边距，类似表格的效果(HTML table)
 * 注意：
 * 坐标信息见{@link ReceiptLayout}
 */
public class EscResultRightPitchPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {

    private static final Logger logger = LoggerFactory.getLogger("EscResultRightPitchPlugin");

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        // Missing data or params are logged and ignored rather than thrown, so the remaining
        // plugins still run.
        if (calculateReceiptData == null) {
            logger.error("apply() -> calculateReceiptData is null");
            return;
        }
        if (printReceiptParams == null) {
            logger.error("apply() -> printReceiptParams is null");
            return;
        }
        List<CalculateElement> calculateElements = calculateReceiptData.getElements();
        if (CollectionsUtil.isEmpty(calculateElements)) {
            logger.error("apply() -> No element");
            return;
        }
        PrintReceiptConfig printReceiptConfig = printReceiptParams.getPrintReceiptConfig();
        // The measurer is only needed by the splitting helpers, which remeasure text after they
        // cut it.
        TextMeasurer textMeasurer = MeasureToolFactory.forParams(printReceiptParams);
        for (CalculateElement e : calculateElements) {
            e.receiptLayout.openPitchControl = true;
            if (CollectionsUtil.isEmpty(e.childElements)) {
                // 把当前行的元素嵌入到td标签
                convertToTableRow(e, printReceiptConfig);
            } else {
                // 判断是否需要使用拆分右边距
                applyRightPitch(e, printReceiptConfig, textMeasurer);
            }
        }
    }

    /**
     * 判断是否需要使用拆分右边距
     * 如果需要拆分右边距, 则把元素拆分成含右边距元素和不含右边距元素
     */
    private void applyRightPitch(CalculateElement lineElement, PrintReceiptConfig printReceiptConfig, TextMeasurer textMeasurer) {
        if (CollectionsUtil.isEmpty(lineElement.childElements)) {
            return;
        }
        // 调整每个单元格的坐标
        for (CalculateElement element : lineElement.childElements) {
            // 为了拉取右边距，添加一个单元格，所以需要给当前行的每个单元格元素xOffset加上一个字符的宽度
            ReceiptLayout layout = element.receiptLayout;
            // A missing layout is replaced by the default one and stored, so the coordinate shift
            // below always has something to change.
            if (layout == null) {
                layout = ReceiptLayout.defaultLayout();
                element.receiptLayout = layout;
            }

            // 设置自动拆分右边距
            element.receiptLayout.openPitchControl = true;
            // 在每个元素坐标位加上额外的一个字符的宽度
            layout.measuredContentX += printReceiptConfig.getFontASize();
            layout.xOffset += printReceiptConfig.getFontASize();

            ReceiptText text = element.receiptText;
            if (text == null) {
                continue;
            }
            if (StringUtil.isEmpty(text.content)) {
                // 内容为空时按宽度用空格填满
                for (int i = 0; i < element.receiptLayout.widthPx / printReceiptConfig.getFontASize(); i++) {
                    element.receiptText.content += " ";
                    element.receiptLayout.measuredContentWidth += printReceiptConfig.getFontASize();
                }
                // 内容坐标与偏移坐标对齐
                element.receiptLayout.measuredContentX = element.receiptLayout.xOffset;
            }
        }

        // 在每一行最前加入一个空格，其实等同于给每一行头加上额外的一个字符的宽度，是为了拉取右边距
        CalculateElement first = lineElement.childElements.get(0);
        // The space cell is a copy of the first cell reset to x 0 and one character wide; it is
        // inserted before splitting so that its gap to the first real cell becomes its own right
        // pitch.
        CalculateElement space = createSpaceElement(first, printReceiptConfig);
        lineElement.childElements.add(0, space);

        // 分割元素
        splitRightPitchElements(lineElement, printReceiptConfig, textMeasurer);
    }

    /**
     * 拆成含右边距元素和不含右边距元素，无内容的元素被忽略
     */
    private void splitRightPitchElements(CalculateElement lineElement, PrintReceiptConfig printReceiptConfig, TextMeasurer textMeasurer) {
        // Builds the replacement child list; cells with no text or empty content are left out of
        // it entirely.
        List<CalculateElement> newChildren = new ArrayList<>();
        for (int i = 0; i < lineElement.childElements.size(); i++) {
            CalculateElement cellElement = lineElement.childElements.get(i);
            if (cellElement.receiptText == null || StringUtil.isEmpty(cellElement.receiptText.content)) {
                continue;
            }
            // The last index is checked against the full child list, so a cell followed only by an
            // empty cell still measures its gap to that empty cell.
            boolean lastElement = CollectionsUtil.isLastIndex(lineElement.childElements, i);
            // 计算右边距
            if (lastElement) {
                // The last cell of the line has nothing to its right, so it gets no pitch.
                cellElement.receiptLayout.rightPitch = 0;
            } else {
                // 按与下一个元素之间的间距计算右边距
                CalculateElement nextCellElement = lineElement.childElements.get(i + 1);
                // The font scale is cut to an int and divides the pixel gap, so a cell printed at
                // double width gets half the pitch units.
                int fontScale = (int) cellElement.receiptText.printFont.xFontScale;
                // The gap is the next cell's content start minus this cell's content end; for a
                // cell at 12 with width 24 and the next at 60, the gap is 24, which becomes a
                // pitch of 12 at scale 2, and an overlap is clamped to 0.
                int distanceToNextCell = nextCellElement.receiptLayout.measuredContentX
                        - cellElement.receiptLayout.measuredContentX
                        - cellElement.receiptLayout.measuredContentWidth;
                int rightPitch = Math.max(distanceToNextCell, 0) / fontScale;
                cellElement.receiptLayout.rightPitch = rightPitch;
            }
            // 判断是否需要拆分右边距
            if (cellElement.receiptLayout.rightPitch == 0) {
                // 没有右边距的元素，不需要拆分
                newChildren.add(cellElement);
            } else {
                // With one character there is no leading text to keep, so the cell goes straight
                // to the last-character split.
                if (cellElement.receiptText.content.length() == 1) {
                    // 只有一个字符，无需拆出前部内容
                    List<CalculateElement> splitElements = splitLastCharElements(cellElement, printReceiptConfig, textMeasurer);
                    newChildren.addAll(splitElements);
                } else {
                    // 拆分成普通元素+含右边距元素
                    // 普通元素(去除最后一个字符以外，以供拆分出最后一个字符设置右边距)
                    CalculateElement rightPitchElement = createTrimmedElement(cellElement, textMeasurer);
                    newChildren.add(rightPitchElement);
                    // 含右边距元素
                    List<CalculateElement> splitElements = splitLastCharElements(cellElement, printReceiptConfig, textMeasurer);
                    newChildren.addAll(splitElements);
                }
            }
        }
        // 替换子元素
        lineElement.childElements = newChildren;
    }

    /**
     * 拆分最后一个字符，设置右边距等
     */
    private List<CalculateElement> splitLastCharElements(CalculateElement originalElement, PrintReceiptConfig printReceiptConfig, TextMeasurer textMeasurer) {
        List<CalculateElement> result = new ArrayList<>();
        // The new element starts from the original's text and layout, then gets only its last
        // character and that character's own width.
        CalculateElement element = new CalculateElement(originalElement);
        // 更新内容
        element.receiptText.content = originalElement.receiptText.content.substring(originalElement.receiptText.content.length() - 1);
        // 更新宽度及偏移等信息
        element.receiptLayout.measuredContentWidth = textMeasurer.measure(element.receiptText.content, element.receiptText.printFont).width;
        element.receiptLayout.measuredBoxWidth = element.receiptLayout.measuredContentWidth;
        // 坐标按原宽度与新宽度之差后移
        element.receiptLayout.measuredContentX = element.receiptLayout.measuredContentX
                + (originalElement.receiptLayout.measuredContentWidth - element.receiptLayout.measuredContentWidth);
        element.receiptLayout.xOffset = element.receiptLayout.xOffset
                + (originalElement.receiptLayout.measuredContentWidth - element.receiptLayout.measuredContentWidth);
        element.receiptLayout.openPitchControl = true;
        // A pitch no larger than one font A width stays on the character itself.
        if (element.receiptLayout.rightPitch <= printReceiptConfig.getFontASize()) {
            result.add(element);
        } else {
            int cachedRightPitch = element.receiptLayout.rightPitch;
            element.receiptLayout.rightPitch = 0;
            result.add(element);
            // 计算填充字符数
            StringBuilder fillSpace = new StringBuilder();
            // Larger pitches are spread over spaces: for pitch 40 and size 12, 40/12 - 1 = 2
            // filler spaces, then one more space carrying 40 % 12 = 4, while the character's own
            // pitch becomes 0.
            for (int i = 0; i < cachedRightPitch / printReceiptConfig.getFontASize() - 1; i++) {
                fillSpace.append(" ");
            }
            // The filler element is created only when at least one space is needed, for example
            // not when the pitch is 13 to 23.
            if (fillSpace.length() > 0) {
                element = createPitchElement(element, fillSpace.toString(), textMeasurer, 0);
                result.add(element);
            }
            // 设置有右边距的元素
            element = createPitchElement(element, " ", textMeasurer, cachedRightPitch % printReceiptConfig.getFontASize());
            result.add(element);
        }
        return result;
    }

    /**
     * 添加右边距的元素
     */
    private CalculateElement createPitchElement(CalculateElement lastElement, String space, TextMeasurer textMeasurer, int rightPitch) {
        // The copy gets the given spaces as its content, default deformation and left alignment,
        // so the filler cannot inherit the cell's styling or alignment.
        CalculateElement element = new CalculateElement(lastElement);
        // 更新文字内容
        element.receiptText.content = space;
        element.receiptText.printFont.fontDeformation = FontDeformation.DEFAULT;
        element.receiptText.align = Align.LEFT;
        // 更新宽度信息
        element.receiptLayout.measuredContentWidth = textMeasurer.measure(space, element.receiptText.printFont).width;
        element.receiptLayout.measuredBoxWidth = element.receiptLayout.measuredContentWidth;
        // 更新坐标偏移
        element.receiptLayout.measuredContentX += element.receiptLayout.measuredContentWidth;
        element.receiptLayout.xOffset += element.receiptLayout.measuredContentWidth;
        // 更新右边距
        element.receiptLayout.rightPitch = rightPitch;
        element.receiptLayout.openPitchControl = true;
        return element;
    }

    /**
     * 为了拆分右边距，创建空格元素作为右边距的容器
     */
    private CalculateElement createSpaceElement(CalculateElement firstElement, PrintReceiptConfig printReceiptConfig) {
        // A new PrintFont with scale 1 replaces the copied one, so the space is always exactly one
        // font A width wide, whatever the template's font.
        CalculateElement space = new CalculateElement(firstElement);
        space.receiptText.content = " ";
        space.receiptText.printFont = new PrintFont();
        space.receiptText.printFont.fontDeformation = FontDeformation.DEFAULT;
        space.receiptText.printFont.xFontScale = 1;
        space.receiptText.printFont.yFontScale = 1;
        space.receiptText.align = Align.LEFT;

        space.receiptLayout.measuredContentWidth = printReceiptConfig.getFontASize();
        space.receiptLayout.measuredContentX = 0;
        space.receiptLayout.xOffset = 0;
        space.receiptLayout.openPitchControl = true;

        space.receiptLayout.measuredBoxWidth = printReceiptConfig.getFontASize();
        return space;
    }

    /**
     * 把当前行的元素嵌入到td标签中
     */
    private void convertToTableRow(CalculateElement e, PrintReceiptConfig printReceiptConfig) {
        ReceiptText text = e.receiptText;
        ReceiptLayout layout = e.receiptLayout;
        // A line with no text is left unchanged and does not become a "tr".
        if (text == null) {
            return;
        }
        if (layout == null) {
            layout = ReceiptLayout.defaultLayout();
            e.receiptLayout = layout;
        }
        List<CalculateElement> tdList = new ArrayList<>(2);
        // 计算前部空格数(通过内容坐标位)
        int prefixSpaceCount = layout.measuredContentX / printReceiptConfig.getFontASize();
        // 组装成准备嵌入到tr标签中的td标签

        // 1.先创建一个元素作行内容左边的空格单元
        CalculateElement space = createSpaceElement(e, printReceiptConfig);
        space.elementId = "td";
        // 2. 创建一个元素作为右边距元素的容器
        CalculateElement pitchElement = createSpaceElement(e, printReceiptConfig);
        pitchElement.elementId = "td";
        if (prefixSpaceCount <= 0) {
            // 没有前部空格
            pitchElement.receiptLayout.measuredContentWidth = printReceiptConfig.getFontASize();
            pitchElement.receiptLayout.measuredBoxWidth = printReceiptConfig.getFontASize();
            pitchElement.receiptLayout.rightPitch = layout.measuredContentX % printReceiptConfig.getFontASize();
        }
        tdList.add(pitchElement);

        // 计算要拉取左单元边距的字符长度
        StringBuilder prefixSpaceBuilder = new StringBuilder();
        // One space fewer than the prefix count is written here; for a count of 1 the cell is
        // added with empty content and width 0.
        for (int i = 0; i < prefixSpaceCount - 1; i++) {
            prefixSpaceBuilder.append(" ");
        }
        if (prefixSpaceCount > 0) {
            space.receiptText.content = prefixSpaceBuilder.toString();
            space.receiptLayout.measuredContentWidth = space.receiptText.content.length() * printReceiptConfig.getFontASize();
            space.receiptLayout.measuredBoxWidth = space.receiptLayout.measuredContentWidth;

            tdList.add(space);
        }

        // 填充右边距容器
        if (layout.measuredContentX / printReceiptConfig.getFontASize() > 0) {
            CalculateElement rightPitch = createSpaceElement(e, printReceiptConfig);
            rightPitch.elementId = "td";
            rightPitch.receiptLayout.measuredContentWidth = printReceiptConfig.getFontASize();
            rightPitch.receiptLayout.measuredBoxWidth = printReceiptConfig.getFontASize();
            rightPitch.receiptLayout.rightPitch = layout.measuredContentX % printReceiptConfig.getFontASize();
            tdList.add(rightPitch);
        }

        // 把当前行永远左对齐
        CalculateElement tdElement = new CalculateElement(e);
        tdElement.elementId = "td";
        tdElement.receiptText.align = Align.LEFT;
        tdList.add(tdElement);
        // 更新原始元素
        e.elementId = "tr";
        e.receiptLayout.measuredContentX = 0;
        e.receiptLayout.xOffset = 0;
        // 行宽度设为盒子宽度
        e.receiptLayout.measuredContentWidth = e.receiptLayout.measuredBoxWidth;
        // 行元素不含打印内容
        e.receiptText.content = "";
        e.receiptText.align = tdElement.receiptText.align;
        e.childElements = tdList;
    }

    /**
     * Keeps all characters but the last, remeasures them and clears the pitch; its x is unchanged,
     * so the text still starts where the original did.
     */
    private CalculateElement createTrimmedElement(CalculateElement originalElement, TextMeasurer textMeasurer) {
        CalculateElement element = new CalculateElement(originalElement);
        // 更新内容
        element.receiptText.content = originalElement.receiptText.content.substring(0, originalElement.receiptText.content.length() - 1);
        // 更新宽度信息
        element.receiptLayout.measuredContentWidth = textMeasurer.measure(element.receiptText.content, element.receiptText.printFont).width;
        element.receiptLayout.measuredBoxWidth = element.receiptLayout.measuredContentWidth;
        // 更新右边距
        element.receiptLayout.rightPitch = 0;
        element.receiptLayout.openPitchControl = true;
        return element;
    }

}
