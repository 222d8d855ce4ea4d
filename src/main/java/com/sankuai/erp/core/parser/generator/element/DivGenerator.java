/*
 * Maps the "div" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * div元素
 */
public class DivGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "div";
    }
}
