/*
 * Maps the "tr" tag onto BaseGroupGenerator's child-by-child emission.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * tr
 */
public class TrGenerator extends BaseGroupGenerator {

    @Override
    public String getTagName() {
        return "tr";
    }
}
