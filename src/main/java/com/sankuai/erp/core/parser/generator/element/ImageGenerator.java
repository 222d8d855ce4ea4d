/*
 * Maps the "img" tag onto BaseImageGenerator, including its binarization step.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * 解析Image标签
 */
public class ImageGenerator extends BaseImageGenerator {

    @Override
    public String getTagName() {
        return "img";
    }
}
