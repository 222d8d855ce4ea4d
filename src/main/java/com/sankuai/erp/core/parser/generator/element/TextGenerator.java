/*
 * Maps the "text" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * 文本元素
 */
public class TextGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "text";
    }
}
