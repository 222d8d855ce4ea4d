/*
 * Text parser for br elements, with all behavior inherited from the text base.
 */
package com.sankuai.erp.core.parser.parser.element;

/**
 * <p>
 * <br/> 标签
 */
public class BrXmlLabelParser extends BaseXmlTextLabelParser {
    public BrXmlLabelParser() {
        super("br");
    }
}
