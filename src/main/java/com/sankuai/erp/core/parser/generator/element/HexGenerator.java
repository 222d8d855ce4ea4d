/*
 * Maps the "hex" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * 解析Hex标签
 */
@Deprecated
public class HexGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "hex";
    }
}
