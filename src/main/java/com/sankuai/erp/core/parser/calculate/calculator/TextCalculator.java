package com.sankuai.erp.core.parser.calculate.calculator;

/**
 * Registers DivCalculator behaviour under the type name "text".
 */
public class TextCalculator extends DivCalculator {

    @Override
    public String getType() {
        return "text";
    }

}
