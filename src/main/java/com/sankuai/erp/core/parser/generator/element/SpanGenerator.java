/*
 * Maps the "span" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * span元素
 */
public class SpanGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "span";
    }
}
