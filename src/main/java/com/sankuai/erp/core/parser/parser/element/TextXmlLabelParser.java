/*
 * Binds the text tag name to the text parsing of its base class.
 */
package com.sankuai.erp.core.parser.parser.element;

/**
 * 常用text XML标签的解析
 * e.g. <div><text>测试文字</text></div>
 */
public class TextXmlLabelParser extends BaseXmlTextLabelParser {

    public TextXmlLabelParser() {
        super("text");
    }
}
