/*
 * Contract for choosing the height at which computed receipt data is split; MaxHeightSplitHandler
 * returns Integer.MAX_VALUE when no split is wanted.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateReceiptData;

public interface ISplitHandler {

    int computeSplitHeight(CalculateReceiptData calculateReceiptData);
}
