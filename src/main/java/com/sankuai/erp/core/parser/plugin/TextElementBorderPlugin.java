/*
 * Turns text borders into separate image elements for bitmap output. apply does nothing unless
 * params.isBitmap() is true, and then it scans only the top-level elements. When every bordered
 * text element shares one positive border width, a single border element is inserted before the
 * first of them. Otherwise one border element is inserted before each bordered element. Each
 * border element has the id "rect" and an image drawn by BitmapFactory.createLine over the text
 * element's measured box. Afterwards borderWidth is zeroed on every text element, nested ones
 * included, so borders remain only as the inserted elements.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.LineStyle;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.List;

/**
 * @description: 文本元素边框处理插件
 */
public class TextElementBorderPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    /**
     * 在有边框的文本元素之前插入边框元素
     */
    private void insertBorderElement(List<CalculateElement> list) {
        // Only the top-level list is scanned, so bordered text inside childElements gets no border
        // element here.
        for (int i = 0; i < list.size(); i++) {
            CalculateElement element = list.get(i);
            ReceiptText receiptText = element.receiptText;
            if (receiptText == null || receiptText.borderWidth <= 0) {
                continue;
            }
            ReceiptLayout receiptLayout = element.receiptLayout;
            // Inserting at i puts the border ahead of the text element, which shifts to i + 1. The
            // break that follows stops the loop, so exactly one border is added. Example: [plain,
            // bordered(2), bordered(2)] becomes [plain, rect, bordered, bordered].
            list.add(
                    i,
                    createBorderElement(
                            receiptLayout.measuredBoxX,
                            receiptLayout.measuredBoxY,
                            receiptLayout.measuredBoxWidth,
                            receiptLayout.measuredBoxHeight,
                            receiptText.borderWidth,
                            receiptText.borderStyle));
            break;
        }
    }

    /**
     * 取消所有文本元素中borderWidth属性的指定
     */
    private void clearBorderWidth(List<CalculateElement> list) {
        // The null check ends the recursion at elements without children.
        if (list == null) {
            return;
        }

        for (CalculateElement item : list) {
            ReceiptText receiptText = item.receiptText;
            if (receiptText != null) {
                receiptText.borderWidth = 0;
            }
            // Nested text loses its border width too, even though no border element was created
            // for it.
            clearBorderWidth(item.childElements);
        }
    }

    /**
     * 创建边框元素（位图形式实现）
     */
    private CalculateElement createBorderElement(
            int x, int y, int width, int height, int borderWidth, LineStyle lineStyle) {
        CalculateElement result = new CalculateElement();
        // This id is the one TsplBgRectSortPlugin matches when it moves rect elements to the front
        // of the list.
        result.elementId = "rect";

        // Box and content area are both set to the text element's measured box, so the border
        // image covers exactly that rectangle.
        ReceiptLayout receiptLayout = new ReceiptLayout(x, y, width, height, width, height);
        receiptLayout.measuredBoxX = x;
        receiptLayout.measuredBoxY = y;
        receiptLayout.measuredBoxWidth = width;
        receiptLayout.measuredBoxHeight = height;
        receiptLayout.measuredContentX = x;
        receiptLayout.measuredContentY = y;
        receiptLayout.measuredContentWidth = width;
        receiptLayout.measuredContentHeight = height;
        ReceiptImage receiptImage = new ReceiptImage();
        receiptImage.borderWidth = borderWidth;
        receiptImage.imageWidth = width;
        receiptImage.imageHeight = height;
        receiptImage.lineStyle = lineStyle;
        receiptImage.bitmap = BitmapFactory.createLine(width, height, borderWidth, lineStyle);

        result.receiptImage = receiptImage;
        result.receiptLayout = receiptLayout;
        return result;
    }

    /**
     * 判断所有文本元素的边框宽度是否一致
     * <p>
     * 判断重点：元素的属性值是否一致，而不是元素之间是否相连
     */
    private boolean hasUniformBorderWidth(List<CalculateElement> list) {
        // -1 means no bordered element has been seen yet. Widths <= 0 count as no border.
        int uniformBorderWidth = -1;

        for (CalculateElement item : list) {
            ReceiptText receiptText = item.receiptText;
            if (receiptText == null) {
                continue;
            }

            int borderWidth = receiptText.borderWidth;
            if (borderWidth <= 0) {
                continue;
            }

            boolean isFirstBorderedElement = uniformBorderWidth <= 0;
            if (isFirstBorderedElement) {
                uniformBorderWidth = borderWidth;
            } else if (borderWidth != uniformBorderWidth) {
                // A second positive width that differs ends the check at once. Example: widths 2,
                // 0, 3 return false when the 3 is reached.
                return false;
            }
        }

        // With no bordered element the sentinel stays -1 and the result is false. That sends apply
        // to insertBorderElements, which then finds nothing to insert.
        return uniformBorderWidth > 0;
    }

    /**
     * 在每个有边框的文本元素之前插入边框元素
     */
    private void insertBorderElements(List<CalculateElement> list) {
        for (int i = 0; i < list.size(); i++) {
            CalculateElement element = list.get(i);
            ReceiptText receiptText = element.receiptText;
            if (receiptText == null || receiptText.borderWidth <= 0) {
                continue;
            }

            ReceiptLayout receiptLayout = element.receiptLayout;
            // The post-increment moves i onto the text element that just shifted right, and the
            // loop's own increment then steps past it. Without it the same element would be met
            // again at i + 1 and borders would be inserted endlessly. Example: [A(1), B(3)]
            // becomes [rect, A, rect, B].
            list.add(
                    i++,
                    createBorderElement(
                            receiptLayout.measuredBoxX,
                            receiptLayout.measuredBoxY,
                            receiptLayout.measuredBoxWidth,
                            receiptLayout.measuredBoxHeight,
                            receiptText.borderWidth,
                            receiptText.borderStyle));
        }
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> receipt, PrintReceiptParams params) throws Exception {
        // Only bitmap rendering gets border elements; other modes leave borderWidth as it is.
        if (!params.isBitmap()) {
            return;
        }

        List<CalculateElement> elements = receipt.getElements();
        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }
        if (hasUniformBorderWidth(elements)) {
            // 在第一个有边框的文本元素之前插入一个边框元素
            insertBorderElement(elements);
        } else {
            // 在每个有边框的文本元素之前插入一个边框元素
            insertBorderElements(elements);
        }
        // Clearing must come after insertion, because both insertion paths read borderWidth to
        // find bordered elements.
        clearBorderWidth(elements);
    }

}
