/*
 * Text parser for flex-item elements. It adds start and end margins to the shared layout,
 * converted from character units to pixels by font A size.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

/**
 * <p>
 * <flex-item/> 标签
 */
public class FlexItemXmlLabelParser extends BaseXmlTextLabelParser {
    private static final String MARGIN_START_ATTR = "margin-start";

    private static final String MARGIN_END_ATTR = "margin-end";

    public FlexItemXmlLabelParser() {
        super("flex-item");
    }

    @Override
    protected ReceiptLayout createLayout(Element element, PrintReceiptParams params) {
        ReceiptLayout layout = super.createLayout(element, params);
        final PrintReceiptConfig receiptConfig = params.getPrintReceiptConfig();
        layout = layout == null ? ReceiptLayout.defaultLayout() : layout;
        // margin-start=2 with font A size 12 gives 24. A missing margin gives 0.
        layout.marginStart = StringUtil.toIntOrDefault(element.getAttribute(MARGIN_START_ATTR), 0) * receiptConfig.getFontASize();
        layout.marginEnd = StringUtil.toIntOrDefault(element.getAttribute(MARGIN_END_ATTR), 0) * receiptConfig.getFontASize();
        return layout;
    }
}
