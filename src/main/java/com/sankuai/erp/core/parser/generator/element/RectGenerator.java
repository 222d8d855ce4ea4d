/*
 * Maps the "rect" tag onto BaseImageGenerator's bitmap output path.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * Rect矩形元素
 */
public class RectGenerator extends BaseImageGenerator {

    @Override
    public String getTagName() {
        return "rect";
    }
}
