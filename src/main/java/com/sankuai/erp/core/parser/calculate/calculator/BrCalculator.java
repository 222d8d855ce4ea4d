package com.sankuai.erp.core.parser.calculate.calculator;

/**
 * Line break element, calculated like a div
 */
public class BrCalculator extends DivCalculator {

    /**
     * "br" shares div text layout and the "DivCalculator" logger name.
     */
    @Override
    public String getType() {
        return "br";
    }
}
