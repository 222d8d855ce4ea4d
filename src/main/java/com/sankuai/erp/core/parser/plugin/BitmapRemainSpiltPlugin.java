/*
 * Emits the content that remains after splitting, in slices capped by a height limit. apply can
 * first set the init parameter's color from the last element when that element is not absolute. It
 * then repeatedly computes the remaining height and hands it to the inherited splitPage. That call
 * emits a bitmap, removes consumed elements and shifts the rest up. The loop ends when the
 * remaining height is no longer positive or the element list is empty.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.parser.generator.DataGeneratorController;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

public class BitmapRemainSpiltPlugin<T, S extends DataConverter<T>> extends BitmapSplitPlugin<T, S> {
    private static final Logger logger = LoggerFactory.getLogger("BitmapRemainSpiltPlugin");
    private final int maxHeight;
    private final boolean applyLastColor;

    public BitmapRemainSpiltPlugin(EscInstructionSet instructionSet, DataGeneratorController<CalculateElement, T, S> generatorController, S converter, OnBuildListener<T> listener) {
        super(instructionSet, generatorController, converter, listener);
        // The height cap comes from the instruction set's timeout value and the color switch from
        // its debug flag; both are read once here.
        maxHeight = instructionSet.getTimeout();
        applyLastColor = instructionSet.isDebug();
    }

    private int remainingHeight(CalculateReceiptData<CalculateElement> calculateReceiptData) {
        List<CalculateElement> calculateElements = calculateReceiptData.getElements();

        if (calculateElements == null || calculateElements.isEmpty()) {
            return 0;
        }

        // This local shadows the field cap. It starts from the tracked relative height, and
        // tempContentHeight starts at MIN_VALUE, so with only relative or layout-less elements the
        // relative height alone decides. Example: relative height 500 and an absolute element at y
        // 100 with height 700 give 800, then the cap applies.
        int maxHeight = calculateReceiptData.getRelativeElementsHeight();

        int tempContentHeight = Integer.MIN_VALUE;
        for (CalculateElement element : calculateElements) {
            if (element == null) {
                continue;
            }
            ReceiptLayout layout = element.receiptLayout;
            if (layout == null || layout.layoutType == LayoutType.RELATIVE) {
                continue;
            }
            tempContentHeight = Math.max(tempContentHeight, layout.measuredContentY + layout.measuredContentHeight);
        }
        maxHeight = Math.max(maxHeight, tempContentHeight);
        return Math.min(maxHeight, this.maxHeight);
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        if (calculateReceiptData == null) {
            logger.error("apply() -> calculateReceiptData is null");
            return;
        }

        List<CalculateElement> calculateElements = calculateReceiptData.getElements();

        if (CollectionsUtil.isEmpty(calculateElements)) {
            logger.error("apply() -> calculateElements is empty");
            return;
        }

        if (this.applyLastColor) {
            // Only the last element is examined; if it is absolute, the color setting is left as
            // it was.
            CalculateElement last = calculateElements.get(calculateElements.size() - 1);
            if (last.receiptLayout.layoutType != LayoutType.ABSOLUTE) {
                //需要查看是否有颜色
                calculateReceiptData.getInitParameter().setColor(ReceiptUitl.isColored(last));
            }
        }

        int remainingHeight = remainingHeight(calculateReceiptData);
        // Each pass emits one slice of at most the cap, and the remaining height is recomputed
        // after elements are removed and shifted up. An emptied list sets the relative height to 0
        // and ends the loop.
        while (remainingHeight > 0) {
            if (calculateElements.isEmpty()) {
                calculateReceiptData.setRelativeElementsHeight(0);
                break;
            }

            splitPage(calculateReceiptData, printReceiptParams, calculateElements, remainingHeight);
            remainingHeight = remainingHeight(calculateReceiptData);
        }
    }
}
