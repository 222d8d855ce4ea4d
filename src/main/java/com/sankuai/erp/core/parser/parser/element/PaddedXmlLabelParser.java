package com.sankuai.erp.core.parser.parser.element;

/**
 * <p>
 * <padded/> 标签
 *
 * @deprecated 已废弃
 */
@Deprecated
public class PaddedXmlLabelParser extends BaseXmlTextLabelParser {
    /**
     * Registers id "padded"; parsing is identical to other text tags.
     */
    public PaddedXmlLabelParser() {
        super("padded");
    }
}
