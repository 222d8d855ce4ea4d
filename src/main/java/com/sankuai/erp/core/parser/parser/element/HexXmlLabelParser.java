package com.sankuai.erp.core.parser.parser.element;

/**
 * <p>
 * <hex/> 标签
 *
 * @deprecated 已废弃
 */
@Deprecated
public class HexXmlLabelParser extends BaseXmlTextLabelParser {
    /**
     * Registers id "hex"; parsing is identical to other text tags.
     */
    public HexXmlLabelParser() {
        super("hex");
    }
}
