/*
 * Registers the "logo" type, with all behaviour inherited from ImageCalculator.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

@Deprecated
public class LogoCalculator extends ImageCalculator {

    @Override
    public String getType() {
        return "logo";
    }

}
