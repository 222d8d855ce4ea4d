/*
 * Text parser for span elements, with all behavior inherited from the text base.
 */
package com.sankuai.erp.core.parser.parser.element;

/**
 * <p>
 * <span/> 标签
 */
public class SpanXmlLabelParser extends BaseXmlTextLabelParser {
    public SpanXmlLabelParser() {
        super("span");
    }
}
