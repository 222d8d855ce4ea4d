/*
 * Group parser for flex-layout elements. Its only registered child parser handles flex-item. Its
 * layout adds wrap and justify-content settings to the base position and size.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.FlexAlignType;
import com.sankuai.erp.core.bean.FlexWrapType;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;

import org.w3c.dom.Element;

/**
 * <p>
 * <flex-layout/> 标签
 */
public class FlexLayoutXmlLabelParser extends BaseGroupXmlLabelParser {
    private static final String FLEX_WRAP_ATTR = "flex-wrap";

    private static final String JUSTIFY_CONTENT_ATTR = "justify-content";


    public FlexLayoutXmlLabelParser() {
        super("flex-layout");
        // Registered in the constructor so the child map is filled before any parseElement call.
        addChildParser(new FlexItemXmlLabelParser());
    }

    @Override
    protected ReceiptLayout createLayout(Element element, PrintReceiptParams params) {
        ReceiptLayout layout = super.createLayout(element, params);
        layout = layout == null ? ReceiptLayout.defaultLayout() : layout;
        // When an attribute is absent, fromType receives an empty string.
        layout.flexWrapType = FlexWrapType.fromType(element.getAttribute(FLEX_WRAP_ATTR));
        layout.flexAlignType = FlexAlignType.fromType(element.getAttribute(JUSTIFY_CONTENT_ATTR));
        return layout;
    }
}
