/*
 * Computes a single table cell. Text cells go through the inherited text calculation, and image
 * cells through a new ImageCalculator. An image wider than the cell is then narrowed to the cell
 * width and shifted left by half the overflow. An element with neither text nor image returns
 * null.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 计算Table - TD 算法的Calculator
 */

public class TdCalculator extends BaseTextCalculator {

    @Override
    protected CalculateReceiptData<CalculateElement> calculateElement(PrintElement printElement, PrintReceiptParams params) {
        // Text takes priority: when an element has both text and an image, only the text is laid
        // out.
        if (printElement.receiptText != null) {
            //文本节点
            return super.calculateElement(printElement, params);
        } else if (printElement.receiptImage != null) {
            //图片节点
            CalculateReceiptData<CalculateElement> calculateElementList = new ImageCalculator().calculateElement(printElement, params);
            if (CollectionsUtil.isNotEmpty(calculateElementList.getElements())) {
                //如果计算的宽度大于说定布局的宽度, 取中间的盒子的宽度
                ReceiptLayout imageCalculateReceiptLayout = CollectionsUtil.first(calculateElementList.getElements()).receiptLayout;
                int imageCalculateWidth = imageCalculateReceiptLayout.measuredBoxWidth;
                //用户指定的td的宽度
                int tdWidth = printElement.receiptLayout.measuredBoxWidth;
                if (imageCalculateWidth > tdWidth) {
                    //图片的计算宽度是大于用户的指定宽度的, 需要注意图片计算后的x的相对位置是根据计算出的宽度错开的
                    imageCalculateReceiptLayout.measuredContentX -= (imageCalculateWidth - tdWidth) / 2;
                    imageCalculateReceiptLayout.measuredBoxWidth = tdWidth;
                }
            }
            return calculateElementList;
        }
        return null;
    }

    @Override
    public String getType() {
        return "td";
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger(TdCalculator.class.getSimpleName());
    }

}
