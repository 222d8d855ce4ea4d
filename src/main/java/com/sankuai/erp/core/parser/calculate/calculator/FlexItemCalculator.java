/*
 * Applies the same text calculation under type "flex-item"; FlexLayoutCalculator also creates it
 * directly to split and build flex children.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 委托给文本元素计算处理
 */
public class FlexItemCalculator extends BaseTextCalculator {
    @Override
    public String getType() {
        return "flex-item";
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("FlexItemCalculator");
    }
}
