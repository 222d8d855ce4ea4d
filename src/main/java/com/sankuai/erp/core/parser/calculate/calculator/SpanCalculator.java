package com.sankuai.erp.core.parser.calculate.calculator;

/**
 * Registers DivCalculator behaviour under the type name "span".
 */
public class SpanCalculator extends DivCalculator {

    @Override
    public String getType() {
        return "span";
    }

}
