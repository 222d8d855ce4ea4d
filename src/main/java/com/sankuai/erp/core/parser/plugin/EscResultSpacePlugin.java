/*
 * Fills the horizontal gap before each element with a run of spaces at a fixed 12 pixels per
 * space, recursing into child lists. addSpacingElements walks a list and keeps the layout of the
 * last kept element as the reference; graphic elements pass through and do not change it, and text
 * elements reset it to the default layout. When the gap from the reference end holds at least one
 * space, createSpacingElement supplies either a plain spacer placed before the element or, for
 * text elements under absolute area print, a "tr" that holds a spacer td and a left-aligned td
 * copy of the element and takes the element's place. For text elements without area print it
 * returns null, and the element is kept with no spacer.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.FontDeformation;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 在ESC指令模式下，元素左边界前的间距用空白字符来补齐，每个空白字符按12像素计算
 *
 * 在表格元素中，空白字符元素放到td元素中
 *
 */
public class EscResultSpacePlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {

    private static final Logger logger = LoggerFactory.getLogger("EscResultSpacePlugin");

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        if (calculateReceiptData == null) {
            logger.error("apply() -> calculateReceiptData is null");
            return;
        }
        List<CalculateElement> calculateElements = calculateReceiptData.getElements();
        if (CollectionsUtil.isEmpty(calculateElements)) {
            logger.error("apply() -> No element");
            return;
        }
        // The rebuilt list, with spacer and row elements inserted, replaces the original element
        // list.
        calculateReceiptData.setElements(addSpacingElements(calculateElements));
    }

    /**
     * 按照固定的字符宽度获取元素前的空白间隙
     *
     * @param elements 计算尺寸后的元素
     * @return 包含空白字符串的元素
     */
    private List<CalculateElement> addSpacingElements(List<CalculateElement> elements) {
        List<CalculateElement> result = new ArrayList<>();
        ReceiptLayout parentLayout = ReceiptLayout.defaultLayout();
        for (CalculateElement e : elements) {
            // 无需补齐的节点直接保留
            if (ReceiptUitl.isGraphicElement(e.elementId)) {
                result.add(e);
                continue;
            }
            // The value is taken before recursion so that text elements both reset the reference
            // and are wrapped into a row.
            boolean isTdWrapped = ReceiptUitl.isTextElement(e.elementId);
            ReceiptLayout currentLayout = e.receiptLayout;
            List<CalculateElement> childElements = e.childElements;
            // Children are spaced first with their own reference layout, independent of their
            // siblings at this level.
            if (!CollectionsUtil.isEmpty(childElements)) {
                // 递归处理子元素
                e.childElements = addSpacingElements(childElements);
            }
            // The substitute layout is local only; it is not stored on the element.
            if (currentLayout == null) {
                currentLayout = ReceiptLayout.defaultLayout();
            }

            if (isTdWrapped) {
                // 重新初始化
                parentLayout = ReceiptLayout.defaultLayout();
            }
            if (Environment.CONFIG.isEnableAbsoluteAreaPrint() && e.receiptText != null) {
                // 区域打印外层容器，内容左对齐
                e.receiptText.align = Align.LEFT;
            }

            // 添加当前元素与前一个元素之间的间隙文本，使用空格来补齐
            int spaceCount = (currentLayout.measuredContentX - (parentLayout.measuredContentX + parentLayout.measuredContentWidth)) / 12;
            if (spaceCount > 0) {
                CalculateElement spaceElement = createSpacingElement(parentLayout, e, currentLayout, spaceCount);
                // Null is returned only for a text element when area print is off; the element is
                // then kept without a spacer.
                if (spaceElement == null) {
                    result.add(e);
                    continue;
                }
                result.add(spaceElement);
                // 更新内容坐标
                currentLayout.measuredContentX = parentLayout.measuredContentX + parentLayout.measuredContentWidth + spaceCount * 12;
                // The row already contains a copy of the text, so the element itself is not added
                // and the reference is not moved to it.
                if (isTdWrapped) {
                    // 当前文本元素已和它的前间隙一起放到空白元素的tr中，
                    // 如  <td>空白字符</td><td>文本</td>
                    continue;
                }
            }

            result.add(e);
            parentLayout = currentLayout;
        }

        return result;
    }

    /**
     * 创建一个空白/间隙文本元素，使用空格补齐元素前的间隙
     *
     * @param prevLayout    前一个文本的坐标信息
     * @param currentElement 当前文本元素
     * @param currentLayout 当前文本的坐标信息
     * @param spaceCount    文本前(左边距)所需要的空格数目
     * @return 空白/间隙元素
     */
    private CalculateElement createSpacingElement(ReceiptLayout prevLayout, CalculateElement currentElement, ReceiptLayout currentLayout, int spaceCount) {
        // 创建一个用空格填充的打印文字块
        ReceiptText spaceText = createSpacingText(spaceCount);

        // 更新布局信息, 即坐标偏移等
        int spaceX = prevLayout.x + prevLayout.measuredContentWidth;
        int spaceY = currentLayout.y;
        int spaceWidth = currentLayout.width;
        int spaceHeight = currentLayout.height;
        int spaceWidthPx = spaceCount * 12;
        int spaceHeightPx = currentLayout.heightPx;
        // 拷贝后设置新的信息
        ReceiptLayout spaceLayout = ReceiptLayout.copyWith(currentLayout, spaceX, spaceY, spaceWidth, spaceHeight, spaceWidthPx, spaceHeightPx);
        spaceLayout.measuredContentWidth = spaceWidthPx;
        spaceLayout.measuredContentX = prevLayout.measuredContentX + prevLayout.measuredContentWidth;

        // 用打印文字块初始化调用元素
        CalculateElement printElement = new CalculateElement();
        printElement.elementId = currentElement.elementId;
        printElement.receiptText = spaceText;
        printElement.receiptLayout = spaceLayout;

        // For non-text elements the spacer keeps the element's id and sits in the list before it.
        if (!ReceiptUitl.isTextElement(currentElement.elementId)) {
            // 非表格下，直接返回空格字符元素
            return printElement;
        }

        if (!Environment.CONFIG.isEnableAbsoluteAreaPrint()) {
            return null;
        } else {
            // 区域打印，和表格的效果相同
            CalculateElement element = new CalculateElement();
            List<CalculateElement> childElements = new ArrayList<>();
            printElement.elementId = "td";
            childElements.add(printElement);
            // 包含的文本需转成一个td的子元素
            CalculateElement textElement = new CalculateElement(currentElement);
            // 设置当前整个txtElement为左对齐
            textElement.receiptText.align = Align.LEFT;
            textElement.elementId = "td";
            childElements.add(textElement);
            element.elementId = "tr";
            element.receiptLayout = new ReceiptLayout(textElement.receiptLayout);
            element.childElements = childElements;
            return element;
        }
    }

    private ReceiptText createSpacingText(int spaceCount) {
        ReceiptText receiptText = new ReceiptText();
        receiptText.content = StringUtil.createSpaces(spaceCount);
        // 固定以左对齐的方式填充
        receiptText.align = Align.LEFT;
        // Default deformation and unit scales keep each space at the base width used for the
        // 12-pixel count.
        PrintFont printFont = new PrintFont();
        printFont.fontDeformation = FontDeformation.DEFAULT;
        printFont.xFontScale = 1.0f;
        printFont.yFontScale = 1.0f;
        receiptText.printFont = printFont;
        return receiptText;
    }
}
