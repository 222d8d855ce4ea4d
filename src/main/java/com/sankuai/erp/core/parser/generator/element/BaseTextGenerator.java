/*
 * Sends an element's text and layout to the converter's appendText. Null arguments, missing text
 * or a missing layout produce no output.
 */
package com.sankuai.erp.core.parser.generator.element;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.generator.DataConverter;

/**
 * 解析基础文本标签
 */
public abstract class BaseTextGenerator implements Generator<CalculateElement> {

    @Override
    public void generate(CalculateElement element, DataConverter<?> converter) {
        if (element == null || converter == null) {
            return;
        }
        ReceiptText receiptText = element.receiptText;
        ReceiptLayout receiptLayout = element.receiptLayout;
        if (receiptText == null || receiptLayout == null) {
            return;
        }
        converter.appendText(receiptText, receiptLayout);
    }
}
