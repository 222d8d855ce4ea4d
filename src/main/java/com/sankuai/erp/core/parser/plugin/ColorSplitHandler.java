/*
 * Finds where a calculated receipt should be cut so that its trailing run of elements shares one
 * colour state. computeSplitHeight scans from the end, ignoring absolutely laid out elements, and
 * returns the smallest y in that trailing run, or Integer.MAX_VALUE when there is nothing to
 * split. As a side effect it sets the init parameter's colour flag.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

public class ColorSplitHandler implements ISplitHandler {

    private static final Logger logger = LoggerFactory.getLogger(ColorSplitHandler.class.getSimpleName());

    @Override
    public int computeSplitHeight(CalculateReceiptData calculateReceiptData) {
        if (calculateReceiptData == null) {
            logger.warn("apply() -> calculateReceiptData is null");
            return Integer.MAX_VALUE;
        }

        if (calculateReceiptData.getElements() == null) {
            logger.warn("apply() -> calculateElements is null");
            return Integer.MAX_VALUE;
        }

        if (calculateReceiptData.getInitParameter() == null) {
            logger.warn("apply() -> receiptInitParameter is null");
            return Integer.MAX_VALUE;
        }

        ReceiptInitParameter receiptInitParameter = calculateReceiptData.getInitParameter();
        List<CalculateElement> calculateElements = calculateReceiptData.getElements();

        if (CollectionsUtil.isEmpty(calculateElements)) {
            return Integer.MAX_VALUE;
        }

        int height = calculateReceiptData.getRelativeElementsHeight();
        int elementIndex = calculateElements.size() - 1;
        // Stops at index 0 even if that element is absolute, so lastElement is index 0 when every
        // element is absolute.
        while (elementIndex > 0
                && calculateElements.get(elementIndex).receiptLayout.layoutType == LayoutType.ABSOLUTE) {
            elementIndex--;
        }
        CalculateElement lastElement = calculateElements.get(elementIndex);

        // The trailing run's colour comes from the last flowed element; absolutely laid out
        // elements after it are skipped.
        boolean isColor = ReceiptUitl.isColored(lastElement);

        while (elementIndex >= 0) {

            CalculateElement element = calculateElements.get(elementIndex);

            // 绝对布局的元素不参与颜色分割
            if (element.receiptLayout.layoutType == LayoutType.ABSOLUTE) {
                elementIndex--;
                continue;
            }

            // The first differing element ends the run, and the flag takes that element's colour
            // state, the part above the cut. Example: relative height 300, last two elements
            // coloured at y 250 and 200, and a plain one before them gives a return of 200 with
            // the flag set false.
            if (isColor != ReceiptUitl.isColored(element)) {
                receiptInitParameter.setColor(!isColor);
                return height;
            } else {
                logger.info("高度从{}减到{}", height, Math.min(height, element.receiptLayout.measuredContentY));
                height = Math.min(height, element.receiptLayout.measuredContentY);
            }
            elementIndex--;
        }
        // With no colour change anywhere, the flag takes the single colour state and no split
        // height is given.
        receiptInitParameter.setColor(isColor);
        return Integer.MAX_VALUE;
    }
}
