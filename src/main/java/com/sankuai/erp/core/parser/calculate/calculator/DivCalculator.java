/*
 * Registers the shared text line-splitting of BaseTextCalculator under the element type "div",
 * with its own named logger.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 文本元素计算
 */
public class DivCalculator extends BaseTextCalculator {

    @Override
    public String getType() {
        return "div";
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("DivCalculator");
    }
}
