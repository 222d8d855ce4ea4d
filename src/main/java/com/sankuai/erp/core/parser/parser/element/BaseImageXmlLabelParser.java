/*
 * Shared parser for image-like elements. It fills a ReceiptImage from common attributes and
 * reports no text and no children. The same width rule feeds both the layout, through resolveWidth
 * called from the base createLayout, and the image itself. Subclasses change the width and height
 * fallbacks only by overriding defaultWidth() and defaultHeight(). Subclasses may call
 * super.createImage and then add their own fields on top.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 标签为图片的xml解析器
 */
public abstract class BaseImageXmlLabelParser extends BaseXmlLabelParser {
    private static final String MARGIN_PX_ATTR = "margin-px";
    //码边距
    protected static final String CODE_MARGIN_ATTR = "code-margin";
    //灰度转换算法
    public static final String GRAY_ATTR = "gray";
    //灰度阈值
    public static final String THRESHOLD_ATTR = "threshold";
    //图片是否要填充满小票
    public static final String FILL_RECEIPT_ATTR = "fill-receipt";
    public static final int DEFAULT_THRESHOLD = 128;

    private static final int DEFAULT_WIDTH = 0;

    private static final int DEFAULT_MARGIN = 0;

    private static final int DEFAULT_HEIGHT = 0;


    public BaseImageXmlLabelParser(String labelId) {
        super(labelId);
    }

    /**
     * 图片元素默认高度
     */
    protected int defaultHeight() {
        return DEFAULT_HEIGHT;
    }

    /**
     * 图片元素默认宽度
     */
    protected int defaultWidth() {
        return DEFAULT_WIDTH;
    }

    /**
     * Ignores the unit width passed from createLayout and re-reads the element. When width-px is 0
     * or absent, the layout pixel width therefore equals the image width.
     */
    @Override
    protected int resolveWidth(Element element, int width, PrintReceiptParams params) {
        return resolveImageWidth(element);
    }

    @Override
    protected List<PrintElement> createChildElements(Element element, PrintReceiptParams params) {
        return null;
    }

    @Override
    protected ReceiptText createText(Element element, PrintReceiptParams params) {
        return null;
    }

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        final ReceiptImage image = new ReceiptImage();
        image.imageWidth = resolveImageWidth(element);
        image.imageHeight = StringUtil.toIntOrDefault(element.getAttribute(HEIGHT_ATTR), defaultHeight());
        // A missing align means center.
        String align = StringUtil.isEmpty(element.getAttribute(ALIGN_ATTR)) ? Align.CENTER.getAlign() : element.getAttribute(ALIGN_ATTR);
        String encColor = element.getAttribute(ENUM_COLOR_ATTR);
        // enum-color is parsed as hexadecimal: "ff" gives 255, and an empty value gives 0. A
        // non-hex value throws NumberFormatException.
        image.enumColor = Integer.parseInt(StringUtil.isEmpty(encColor) ? "0" : encColor, 16);
        image.align = Align.fromAlign(align);
        // WEIGHT_AVE_GRAY is passed to GrayType.fromType as its fallback.
        image.grayType = GrayType.fromType(element.getAttribute(GRAY_ATTR), GrayType.WEIGHT_AVE_GRAY);
        image.threshold = StringUtil.toIntOrDefault(element.getAttribute(THRESHOLD_ATTR), DEFAULT_THRESHOLD);
        image.margin = StringUtil.toIntOrDefault(element.getAttribute(MARGIN_PX_ATTR), 0);
        image.color = StringUtil.toBooleanOrDefault(element.getAttribute(COLOR_ATTR), false);
        // Each boolean flag defaults to false.
        image.fill_receipt = StringUtil.toBooleanOrDefault(element.getAttribute(FILL_RECEIPT_ATTR), false);
        return image;
    }

    /**
     * 解析图片宽度信息：优先 width-px，未设置时取 width
     */
    private int resolveImageWidth(Element ele) {
        int defaultWidth = defaultWidth();
        int w = StringUtil.toIntOrDefault(ele.getAttribute(WIDTH_PX_ATTR), defaultWidth);
        // width-px wins unless it yields the default, in which case width is tried. With the QR
        // default of 350: no width-px and width=200 gives 200, and width-px=300 gives 300. A
        // width-px that equals the default exactly is treated as unset, so width is consulted.
        return w == defaultWidth ? StringUtil.toIntOrDefault(ele.getAttribute(WIDTH_ATTR), defaultWidth) : w;
    }
}
