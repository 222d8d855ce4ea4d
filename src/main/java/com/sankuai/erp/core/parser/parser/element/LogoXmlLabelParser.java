/*
 * Parser for logo elements that uses only the shared image attributes.
 */
package com.sankuai.erp.core.parser.parser.element;

/**
 * <p>
 * <Logo>
 *
 * @deprecated 已废弃
 */
@Deprecated
public class LogoXmlLabelParser extends BaseImageXmlLabelParser {
    public LogoXmlLabelParser() {
        super("logo");
    }
}
