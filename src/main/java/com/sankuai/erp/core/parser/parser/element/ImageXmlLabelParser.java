/*
 * Parser for img elements. It uses the shared image fields plus a source, taken from src or from
 * the element text when src is empty, and a cache-id mapping.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.utils.EscapeUtils;
import com.sankuai.erp.core.utils.StringUtil;

import org.w3c.dom.Element;

/**
 * <p>
 * <img> 标签
 */
public class ImageXmlLabelParser extends BaseImageXmlLabelParser {
    private static final String CACHE_ID_ATTR = "cache-id";

    private static final String SRC_ATTR = "src";

    public ImageXmlLabelParser() {
        super("img");
    }

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        final ReceiptImage image = super.createImage(element, params);
        final String srcValue = element.getAttribute(SRC_ATTR);
        // The src attribute wins, and an empty src falls back to the text content. Either source
        // then goes through full unescaping.
        final String src = StringUtil.isEmpty(srcValue) ? element.getTextContent() : srcValue;
        // An empty string when cache-id is absent.
        image.mappingId = element.getAttribute(CACHE_ID_ATTR);
        image.url = EscapeUtils.unescapeFull(src);
        return image;
    }
}
