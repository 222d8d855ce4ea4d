/*
 * Template for turning one DOM element into a PrintElement. parseElement calls
 * createChildElements, createLayout, createText and createImage in that order, then stamps the
 * parser's id on the result. Subclasses supply the three abstract parts. Layout is shared: it
 * reads position and size attributes and leaves unit conversion to the resolveWidth and
 * resolveHeight hooks. If x and y are both missing the layout is relative; if either coordinate is
 * given it is absolute.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.BeyondPrintType;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * 基于xml文件结构的基础标签解析器
 */
public abstract class BaseXmlLabelParser implements LabelParser<PrintElement, Element> {
    /**
     * Sentinel for a missing x. A literal x of -1 cannot be told apart from an absent one.
     */
    private static final int NO_POSITION_X = -1;

    private static final int NO_POSITION_Y = -1;

    private static final int DEFAULT_OFFSET = 0;

    static final String ALIGN_ATTR = "align";

    static final String WIDTH_ATTR = "width";

    static final String HEIGHT_ATTR = "height";

    static final String SIZE_ATTR = "size";

    //颜色属性
    static final String ENUM_COLOR_ATTR = "enum-color";

    static final String PADDING_ATTR = "padding";

    static final String COLOR_ATTR = "color";

    static final String BEYOND_PRINT_ATTR = "beyond-print";

    static final String WIDTH_PX_ATTR = "width-px";

    static final String HEIGHT_PX_ATTR = "height-px";

    static final String X_ATTR = "x";

    static final String Y_ATTR = "y";

    /**
     * 标签id
     */
    private final String labelId;

    public BaseXmlLabelParser(String labelId) {
        this.labelId = labelId;
    }

    @Override
    public String id() {
        return labelId;
    }

    @Override
    public PrintElement parseElement(Element element, PrintReceiptParams params) {
        // Fails fast with a NullPointerException. params is not checked here, but text parsers
        // dereference it.
        Objects.requireNonNull(element, "parseLabel() -> element is null");

        final PrintElement label = new PrintElement();
        // A subclass that returns null for a part leaves that field null on the result.
        label.childElements = createChildElements(element, params);
        label.receiptLayout = createLayout(element, params);
        label.receiptText = createText(element, params);
        label.receiptImage = createImage(element, params);
        // elementId is the tag id passed to the constructor, not a value read from the element.
        label.elementId = id();

        return label;
    }

    /**
     * 创建文本信息
     */
    protected abstract ReceiptText createText(Element element, PrintReceiptParams params);

    /**
     * 创建图片信息
     */
    protected abstract ReceiptImage createImage(Element element, PrintReceiptParams params);

    /**
     * 创建子元素信息
     */
    protected abstract List<PrintElement> createChildElements(Element element, PrintReceiptParams params);

    /**
     * 创建布局信息
     */
    protected ReceiptLayout createLayout(Element element, PrintReceiptParams params) {
        final int x = StringUtil.toIntOrDefault(element.getAttribute(X_ATTR), NO_POSITION_X);
        final int y = StringUtil.toIntOrDefault(element.getAttribute(Y_ATTR), NO_POSITION_Y);
        // w and h are stored raw in the layout, next to the converted pw and ph.
        final int w = StringUtil.toIntOrDefault(element.getAttribute(WIDTH_ATTR), DEFAULT_OFFSET);
        final int h = StringUtil.toIntOrDefault(element.getAttribute(HEIGHT_ATTR), DEFAULT_OFFSET);
        final int px = StringUtil.toIntOrDefault(element.getAttribute(WIDTH_PX_ATTR), DEFAULT_OFFSET);
        final int py = StringUtil.toIntOrDefault(element.getAttribute(HEIGHT_PX_ATTR), DEFAULT_OFFSET);
        final String beyondPrint = element.getAttribute(BEYOND_PRINT_ATTR);
        // Explicit width-px and height-px take precedence. Otherwise the unit values go through
        // the subclass hooks. For text with font A size 12: width=10 and no width-px gives pw=120,
        // and height=2 gives ph=2*12*2=48.
        final int pw = px == 0 ? resolveWidth(element, w, params) : px;
        final int ph = py == 0 ? resolveHeight(element, h, params) : py;
        LayoutType layoutType = resolveLayoutType(x, y);
        ReceiptLayout layout;
        // Absolute layout clamps a missing coordinate to 0, so x=5 with no y gives (5,0). Relative
        // layout keeps -1 for both.
        if (layoutType == LayoutType.ABSOLUTE) {
            layout = new ReceiptLayout(Math.max(x, 0), Math.max(y, 0), w, h, pw, ph);
        } else {
            layout = new ReceiptLayout(x, y, w, h, pw, ph);
        }
        // Left null when beyond-print is absent, so an unset value stays distinct from a parsed
        // type.
        layout.beyondPrint = StringUtil.isEmpty(beyondPrint) ? null : BeyondPrintType.formType(beyondPrint);
        layout.layoutType = layoutType;
        return layout;
    }

    /**
     * 解析布局类型：相对布局 | 绝对布局
     */
    protected LayoutType resolveLayoutType(int x, int y) {
        // Relative layout requires both coordinates to be missing; one given coordinate is enough
        // for absolute layout.
        if (x == NO_POSITION_X && y == NO_POSITION_Y) {
            return LayoutType.RELATIVE;
        }
        return LayoutType.ABSOLUTE;
    }

    /**
     * 解析单位长度的高度信息
     *
     * @param element xml标签元素
     * @param h       元素的高度
     */
    protected int resolveHeight(Element element, int h, PrintReceiptParams params) {
        // Identity by default. Text parsers scale this value by font A size.
        return h;
    }

    /**
     * 解析单位长度的宽度
     */
    protected int resolveWidth(Element element, int w, PrintReceiptParams params) {
        // Identity by default. Text parsers multiply by font A size, and image parsers re-read the
        // image width instead.
        return w;
    }
}
