/*
 * Text parser for line elements that turns the shared text settings into a separator. The line
 * character comes from value and the alignment from internal-align. The style and width come from
 * line-style and line-width.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.LineStyle;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

/**
 * <p>
 * <line/> 标签
 */
public class LineXmlLabelParser extends BaseXmlTextLabelParser {
    private static final String VALUE_ATTR = "value";
    private static final String INTERNAL_ALIGN_ATTR = "internal-align";
    private static final String LINE_STYLE_ATTR = "line-style";
    private static final String LINE_WIDTH_ATTR = "line-width";
    private static final int DEFAULT_LINE_WIDTH = 3;

    public LineXmlLabelParser() {
        super("line");
    }

    @Override
    protected ReceiptText createText(Element element, PrintReceiptParams params) {
        // The base sets align from the align attribute, but it is replaced below, so only
        // internal-align decides the alignment of a line.
        final ReceiptText text = super.createText(element, params);

        // An empty string when value is absent.
        text.lineChar = element.getAttribute(VALUE_ATTR);
        //未设置internal-align时默认居中对齐
        if (StringUtil.isEmpty(element.getAttribute(INTERNAL_ALIGN_ATTR))) {
            text.align = Align.CENTER;
        } else {
            text.align = Align.fromAlign(element.getAttribute(INTERNAL_ALIGN_ATTR));
        }

        final String lineStyle = element.getAttribute(LINE_STYLE_ATTR);
        // The default is dashed, unlike the solid default in the text base.
        text.borderStyle = StringUtil.isEmpty(lineStyle) ? LineStyle.DASHED : LineStyle.fromName(lineStyle);
        // The default width is 3, and it overwrites the border-width value read by the base.
        text.borderWidth = StringUtil.toIntOrDefault(element.getAttribute(LINE_WIDTH_ATTR), DEFAULT_LINE_WIDTH);
        return text;
    }
}
