/*
 * Maps the "padded" tag onto the shared text path in BaseTextGenerator.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * 解析Padded标签
 */
@Deprecated
public class PaddedGenerator extends BaseTextGenerator {

    @Override
    public String getTagName() {
        return "padded";
    }
}
