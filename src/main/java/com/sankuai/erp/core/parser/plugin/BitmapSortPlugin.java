package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 排序 Element 使绝对定位相关元素在前，相对定位在后
 */
public class BitmapSortPlugin implements ConverterPlugin<PrintReceiptData<PrintElement>> {

    /**
     * Stable partition with absolute elements first and the rest after, each in original order.
     * Null elements and elements without a layout are dropped from the result.
     */
    private List<PrintElement> sortAbsoluteFirst(List<PrintElement> printElements) {
        List<PrintElement> absoluteElements = new ArrayList<>();
        List<PrintElement> relativeElements = new ArrayList<>();
        for (PrintElement printElement : printElements) {
            if (printElement == null) {
                continue;
            }
            ReceiptLayout receiptLayout = printElement.receiptLayout;
            if (receiptLayout == null) {
                continue;
            }
            if (receiptLayout.layoutType == LayoutType.ABSOLUTE) {
                absoluteElements.add(printElement);
            } else {
                relativeElements.add(printElement);
            }
        }
        // For example, [R1, A1, R2, A2] becomes [A1, A2, R1, R2].
        absoluteElements.addAll(relativeElements);
        return absoluteElements;
    }

    @Override
    public void apply(PrintReceiptData<PrintElement> receiptData, PrintReceiptParams printReceiptParams) {
        // A null receiptData throws. An empty element list is left as it is.
        Objects.requireNonNull(receiptData, "BitmapSortPlugin -> receiptData is null");
        List<PrintElement> elements = receiptData.getElements();
        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }
        List<PrintElement> printElements = sortAbsoluteFirst(elements);
        receiptData.setElements(printElements);
    }

}
