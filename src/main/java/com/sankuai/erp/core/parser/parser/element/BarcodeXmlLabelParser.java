/*
 * Builds the image description for a barcode element. It takes the shared image fields from the
 * base image parser and then adds barcode-specific module widths, height, font size, margin, width
 * limits and a display flag. The barcode content comes from the element text after full
 * unescaping.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.utils.EscapeUtils;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

/**
 * <p>
 * <条形码>
 */
public class BarcodeXmlLabelParser extends BaseImageXmlLabelParser {

    private static final String NARROW_WIDTH_ATTR = "narrowWidth";

    private static final String WIDE_WIDTH_ATTR = "wideWidth";

    private static final String SIZE_ATTR2 = "size";

    private static final String DISPLAY_ATTR = "display";

    private static final String MODULE_WIDTH_ATTR = "moduleWidth";


    private static final String MAX_WIDTH_ATTR = "maxWidth";

    private static final String MODE_ATTR = "mode";

    private static final int DEFAULT_HEIGHT = 40;

    // 一维码窄码模块宽度
    private static final int DEFAULT_NARROW_WIDTH = 1;

    // 一维码宽模块宽度
    private static final int DEFAULT_WIDE_WIDTH = 1;

    // 一维码边距
    private static final int DEFAULT_CODE_MARGIN = 10;

    /**
     * Same attribute name as the base class's height constant. It is read again so that a missing
     * height gives 40 instead of the base defaultHeight() of 0, which this parser does not
     * override.
     */
    private static final String HEIGHT_ATTR2 = "height";

    public BarcodeXmlLabelParser() {
        super("barcode");
    }

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        // The base call has already set width, align, gray, threshold, margin, color and fill, so
        // only barcode-specific fields follow.
        ReceiptImage image = super.createImage(element, params);
        image.barcodeNarrowWidth = StringUtil.toIntOrDefault(element.getAttribute(NARROW_WIDTH_ATTR), DEFAULT_NARROW_WIDTH);
        image.barcodeWideWidth = StringUtil.toIntOrDefault(element.getAttribute(WIDE_WIDTH_ATTR), DEFAULT_WIDE_WIDTH);
        image.imageHeight = StringUtil.toIntOrDefault(element.getAttribute(HEIGHT_ATTR2), DEFAULT_HEIGHT);
        image.barcodeFontSize = StringUtil.toIntOrDefault(element.getAttribute(SIZE_ATTR2), 0);
        // The barcode margin defaults to 10, whereas the QR parser uses 4 for the same code-margin
        // attribute.
        image.codeMargin = StringUtil.toIntOrDefault(element.getAttribute(CODE_MARGIN_ATTR), DEFAULT_CODE_MARGIN);
        image.maxWidth = StringUtil.toIntOrDefault(element.getAttribute(MAX_WIDTH_ATTR), 0);
        image.moduleWidth = StringUtil.toIntOrDefault(element.getAttribute(MODULE_WIDTH_ATTR), 0);
        image.displayBarcodeContent = StringUtil.toBooleanOrDefault(element.getAttribute(DISPLAY_ATTR), false);
        image.url = EscapeUtils.unescapeFull(element.getTextContent());
        // This is the raw attribute, which is an empty string when absent, because DOM
        // getAttribute returns "" for missing attributes.
        image.mode = element.getAttribute(MODE_ATTR);
        return image;
    }
}
