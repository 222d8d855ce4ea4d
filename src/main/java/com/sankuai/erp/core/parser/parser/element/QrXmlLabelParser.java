/*
 * Parser for qr elements. It uses the shared image fields with a default width of 350. It then
 * caps the width by the height and sets a QR margin, content from the element text, and a mode.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.utils.EscapeUtils;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

/**
 * <p>
 * <QR码>
 */
public class QrXmlLabelParser extends BaseImageXmlLabelParser {
    /**
     * 默认二维码大小。
     */
    private static final int DEFAULT_QR_SIZE = 350;

    /**
     * 二维码mode属性
     */
    private static final String MODE_ATTR = "mode";

    /**
     * 二维码默认边距
     */
    private static final int DEFAULT_CODE_MARGIN = 4;

    public QrXmlLabelParser() {
        super("qr");
    }

    @Override
    protected int defaultWidth() {
        return DEFAULT_QR_SIZE;
    }

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        final ReceiptImage image = super.createImage(element, params);
        final int h = image.imageHeight;
        // The base height defaults to 0, so the cap applies only when height is given. With no
        // width and height 200, the width of 350 is capped to 200.
        if (h > 0) {
            // 如果定义了height，宽度不超过height
            image.imageWidth = Math.min(h, image.imageWidth);
        }
        // The default margin is 4, unlike the barcode's 10.
        image.codeMargin = StringUtil.toIntOrDefault(element.getAttribute(CODE_MARGIN_ATTR), DEFAULT_CODE_MARGIN);
        image.url = EscapeUtils.unescapeFull(element.getTextContent());
        image.mode = element.getAttribute(MODE_ATTR);

        return image;
    }
}
