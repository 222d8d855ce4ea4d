/*
 * Maps "flex-layout" onto BaseGroupGenerator's child-by-child emission.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * flex-layout
 */
public class FlexGenerator extends BaseGroupGenerator {

    @Override
    public String getTagName() {
        return "flex-layout";
    }
}
