/*
 * Maps the "line" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * line元素
 */
public class LineGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "line";
    }
}
