/*
 * Maps the "logo" tag onto BaseImageGenerator's bitmap output path.
 */
package com.sankuai.erp.core.parser.generator.element;

/**
 * 解析Logo标签
 */
@Deprecated
public class LogoGenerator extends BaseImageGenerator {

    @Override
    public String getTagName() {
        return "logo";
    }
}
