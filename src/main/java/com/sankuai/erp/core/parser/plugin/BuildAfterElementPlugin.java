/*
 * Appends a fixed number of blank-line calculate elements to the end of a receipt's element list.
 * Each one is stacked below the previous by offsetting its measured y by the heights already
 * added, and the receipt's relative elements height then grows by their total. Nothing is added
 * when the list is null or empty.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BuildAfterElementPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    // 底部追加的元素个数
    private final int count;

    public BuildAfterElementPlugin(int count) {
        this.count = count;
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData,
                      PrintReceiptParams printReceiptParams) throws Exception {
        Objects.requireNonNull(calculateReceiptData, "BuildAfterAddElementPlugin -> receiptData is null");
        List<CalculateElement> elements = calculateReceiptData.getElements();

        if (CollectionsUtil.isEmpty(elements)) {
            return;
        }

        List<CalculateElement> calculateElementList = new ArrayList<>();
        int relativeElementsHeight = 0;
        for (int i = 0; i < count; i++) {
            // 构建一个追加元素
            CalculateElement element = ReceiptUitl.createBlankLine(printReceiptParams.getPrintReceiptConfig().getChineseSize());
            calculateElementList.add(element);
            ReceiptLayout receiptLayout = element.receiptLayout;
            // 依次偏移追加元素的y轴坐标
            receiptLayout.measuredContentY = receiptLayout.measuredContentY + relativeElementsHeight;
            relativeElementsHeight += receiptLayout.measuredContentHeight;
        }
        elements.addAll(calculateElementList);

        // 重新计算布局的总高度
        calculateReceiptData.setRelativeElementsHeight(Math.max(calculateReceiptData.getRelativeElementsHeight(), 0) + relativeElementsHeight);
    }
}
