/*
 * Maps the "br" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * 换行元素
 */
public class BrGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "br";
    }
}
