/*
 * Text parser for div elements, with all behavior inherited from the text base.
 */
package com.sankuai.erp.core.parser.parser.element;

/**
 * <p>
 * <div/> 标签
 */
public class DivXmlLabelParser extends BaseXmlTextLabelParser {
    public DivXmlLabelParser() {
        super("div");
    }
}
