/*
 * Parser for rect elements. It builds its ReceiptImage directly instead of through the shared
 * image fields, so align, gray, threshold and color are not set here. Only the border width, pixel
 * size and line style are read.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.LineStyle;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

/**
 * <p>
 * <Rect标签元素>
 */
public class RectXmlLabelParser extends BaseImageXmlLabelParser {

    private static final String BORDER_STYLE_ATTR = "border-style";

    public RectXmlLabelParser() {
        super("rect");
    }

    // 默认线宽
    private static final int DEFAULT_BORDER_WIDTH = 1;

    private static final String BORDER_WIDTH_ATTR = "border-width";

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        final ReceiptImage image = new ReceiptImage();
        image.borderWidth = StringUtil.toIntOrDefault(element.getAttribute(BORDER_WIDTH_ATTR), DEFAULT_BORDER_WIDTH);
        // -1 marks a missing width-px or height-px. The width attribute is not consulted here,
        // although the layout still uses the shared image-width rule.
        image.imageWidth = StringUtil.toIntOrDefault(element.getAttribute(WIDTH_PX_ATTR), -1);
        image.imageHeight = StringUtil.toIntOrDefault(element.getAttribute(HEIGHT_PX_ATTR), -1);
        String lineStyle = element.getAttribute(BORDER_STYLE_ATTR);
        // The border style defaults to solid.
        image.lineStyle = StringUtil.isEmpty(lineStyle) ? LineStyle.SOLID : LineStyle.fromName(lineStyle);
        return image;
    }
}
