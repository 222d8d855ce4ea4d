/*
 * Emits the children of a group element in order, sending their text and images to the converter.
 * Subclasses supply only the tag name.
 */
package com.sankuai.erp.core.parser.generator.element;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.List;

/**
 * 组标签转换生成
 */
public abstract class BaseGroupGenerator implements Generator<CalculateElement> {

    @Override
    public void generate(CalculateElement element, DataConverter<?> converter) {
        if (element == null || converter == null) {
            return;
        }
        List<CalculateElement> childElements = element.childElements;
        if (CollectionsUtil.isEmpty(childElements)) {
            return;
        }
        // 遍历子元素
        for (int i = 0; i < childElements.size(); i++) {
            CalculateElement childElement = childElements.get(i);
            ReceiptText receiptText = childElement.receiptText;
            ReceiptImage receiptImage = childElement.receiptImage;
            ReceiptLayout receiptLayout = childElement.receiptLayout;
            // Children without a layout are skipped entirely, even if they hold text or an image.
            if (receiptLayout == null) {
                continue;
            }
            if (receiptText != null) {
                // Changes the child's layout so that only the last child's text ends the line; for
                // example, three children get feedLine false, false, true. Image children keep
                // their own feedLine.
                receiptLayout.feedLine = CollectionsUtil.isLastIndex(childElements, i);
                converter.appendText(receiptText, receiptLayout);
            }
            // A child with both text and an image appends the text first, then the image.
            if (receiptImage != null) {
                converter.appendBitmap(receiptImage, receiptLayout);
            }
        }
    }
}
