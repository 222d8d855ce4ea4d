package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;

/**
 * Calculate coordinate information, aiming at multi-column rows etc.
 */
public interface Calculator<T extends CalculateElement, S extends PrintElement> {
    /**
     * Element ID
     *
     * @return id
     */
    String getType();

    /**
     * Calculate coordinate information
     *
     * @param printElement data to be calculated
     * @param receiptParams print configs
     * @return result
     */
    CalculateReceiptData<T> calculate(S printElement, PrintReceiptParams receiptParams);
}
