/*
 * Asks for a split at maxHeight once the data's relative elements height reaches it, otherwise
 * returns Integer.MAX_VALUE. With maxHeight 1000, a height of 1000 returns 1000 and a height of
 * 999 returns MAX_VALUE.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class MaxHeightSplitHandler implements ISplitHandler {

    private static final Logger logger = LoggerFactory.getLogger("MaxHeightSplitHandler");

    private final int maxHeight;

    public MaxHeightSplitHandler(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public int computeSplitHeight(CalculateReceiptData calculateReceiptData) {
        // Null data is logged and treated as needing no split.
        if (calculateReceiptData == null) {
            logger.error("apply() -> calculateReceiptData is null");
            return Integer.MAX_VALUE;
        }
        int relativeElementsHeight = calculateReceiptData.getRelativeElementsHeight();
        return relativeElementsHeight >= maxHeight ? maxHeight : Integer.MAX_VALUE;
    }
}
