/*
 * Drops top-level elements whose measured content runs past the configured receipt height. The
 * receipt's element list is then replaced with the remaining elements, in their original order.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @description: TSPL：移除超出小票高度的元素的插件
 */
public class TsplInstructionLimitHeightPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    @Override
    public void apply(CalculateReceiptData<CalculateElement> receipt, PrintReceiptParams params) throws Exception {
        Objects.requireNonNull(receipt, "TsplInstructionLimitHeightPlugin -> receiptData is null");
        List<CalculateElement> elements = receipt.getElements();
        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }

        PrintReceiptConfig printReceiptConfig = params.getPrintReceiptConfig();
        // A missing config throws NullPointerException, but only when there are elements to check.
        Objects.requireNonNull(printReceiptConfig, "TsplInstructionLimitHeightPlugin -> printReceiptConfig is null");

        int receiptHeight = printReceiptConfig.getReceiptHeight();

        List<CalculateElement> limitList = new ArrayList<>();
        for (CalculateElement element : elements) {
            ReceiptLayout receiptLayout = element.receiptLayout;
            // An element is dropped when its content bottom exceeds the height; content that ends
            // exactly at the height is kept. Example: with height 400, content y 380 and height 30
            // give 410, so the element is dropped, while y 370 gives 400 and stays. Children are
            // not checked, and every top-level receiptLayout must be non-null.
            if (receiptLayout.measuredContentY + receiptLayout.measuredContentHeight > receiptHeight) {
                continue;
            }
            limitList.add(element);
        }

        // A new list is set instead of editing the old one in place.
        receipt.setElements(limitList);
    }
}
