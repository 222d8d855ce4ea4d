package com.sankuai.erp.core.parser.calculate.calculator;

/**
 * Hex element, calculated like a div
 */
@Deprecated
public class HexCalculator extends DivCalculator {

    /**
     * The "hex" type still resolves to plain div text layout.
     */
    @Override
    public String getType() {
        return "hex";
    }
}
