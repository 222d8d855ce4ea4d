/*
 * Template for every receipt-module calculator. calculate first stores the available box width and
 * height on the element's layout, then hands off to the subclass's calculateElement. Those values
 * must already be on the layout at that point, because the subclasses shown copy that layout and
 * read measuredBoxWidth and measuredBoxHeight from it. After the subclass returns, calculate gives
 * all children a common height when none was fixed. It then shifts them by the layout's x and y
 * and records the width and height spanned by the RELATIVE children.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

/**
 * 小票模块算法抽象基类，规范小票模块的计算流程
 *
 * @param <T> 计算模块输出结果
 * @param <S> 计算模块输入参数
 */
public abstract class AbstractCalculator<T extends CalculateElement, S extends PrintElement> implements Calculator<T, S> {
    private static final Logger logger = LoggerFactory.getLogger("AbstractCalculator");

    /**
     * Uses x when it is positive, else xOffset. widthPx is kept only when it is nonzero and fits;
     * otherwise the rest of the receipt is used. For example, receipt 384, x 100 and widthPx 300
     * give 400 > 384, so the width is 384 − 100 = 284; a result below 0 becomes 0.
     */
    private int measureBoxWidth(ReceiptLayout layout, PrintReceiptConfig config) {
        int xOffset = layout.x > 0 ? layout.x : layout.xOffset;
        int width = layout.widthPx != 0 && layout.widthPx + xOffset <= config.getReceiptWidth() ? layout.widthPx : config.getReceiptWidth() - xOffset;
        return Math.max(width, 0);
    }

    @Override
    public CalculateReceiptData<T> calculate(S printElement, PrintReceiptParams printParams) {
        if (printElement == null) {
            logger.error("calculate() -> printElement is null");
            return new CalculateReceiptData<>();
        }
        ReceiptLayout layout = printElement.receiptLayout;
        int boxWidth = measureBoxWidth(layout, printParams.getPrintReceiptConfig());
        layout.measuredBoxWidth = boxWidth;
        // Integer.MAX_VALUE stands for an unbounded height when heightPx is not positive.
        layout.measuredBoxHeight = layout.heightPx > 0 ? layout.heightPx : Integer.MAX_VALUE;

        CalculateReceiptData<T> data = calculateElement(printElement, printParams);
        if (data == null || CollectionsUtil.isEmpty(data.getElements())) {
            return new CalculateReceiptData<>();
        }
        List<T> elements = data.getElements();
        // With no fixed height, every child gets the bottom of the lowest child. For example,
        // children ending at contentY 0 + height 30 + padding 4 and at 40 + 20 + 0 both get 60.
        if (layout.heightPx <= 0) {
            int computeBoxHeight = Integer.MIN_VALUE;
            for (CalculateElement ele : elements) {
                ReceiptLayout childLayout = ele.receiptLayout;
                int maxY = childLayout.measuredContentY + childLayout.measuredContentHeight + childLayout.paddingTop + childLayout.paddingBottom;
                if (maxY > computeBoxHeight) {
                    computeBoxHeight = maxY;
                }
            }
            for (CalculateElement ele : elements) {
                ele.receiptLayout.measuredBoxHeight = computeBoxHeight;
            }
        }

        for (T ele : elements) {
            // Children are moved by the same offset used for the box width; y is applied only when
            // it is not negative.
            ele.translateX(layout.x > 0 ? layout.x : layout.xOffset);
            if (layout.y >= 0) ele.translateY(layout.y);
        }

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (T ele : elements) {
            ReceiptLayout childLayout = ele.receiptLayout;
            // Only RELATIVE children count toward the reported extent; other layout types are
            // skipped.
            if (childLayout.layoutType != LayoutType.RELATIVE) {
                continue;
            }
            minX = Math.min(minX, childLayout.measuredBoxX);
            // The horizontal extent includes start and end margins, while the vertical extent uses
            // only box Y and box height.
            maxX = Math.max(maxX, childLayout.measuredBoxX + childLayout.measuredBoxWidth + childLayout.marginStart + childLayout.marginEnd);

            minY = Math.min(minY, childLayout.measuredBoxY);
            maxY = Math.max(maxY, childLayout.measuredBoxY + childLayout.measuredBoxHeight);
        }

        data.setRelativeElementsWidth(maxX - minX);
        data.setRelativeElementsHeight(maxY - minY);

        return data;
    }


    /**
     * 计算，用于子类实现
     *
     * @param printElement printElement
     * @param printParams  printParams
     * @return CalculateReceiptData
     */
    protected abstract CalculateReceiptData<T> calculateElement(S printElement, PrintReceiptParams printParams);
}
