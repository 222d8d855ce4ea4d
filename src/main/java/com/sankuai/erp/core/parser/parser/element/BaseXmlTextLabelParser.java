/*
 * Shared parser for text-like elements. It builds a ReceiptText with a PrintFont and converts
 * layout width and height units using the printer's font A size. createText first reads the raw
 * font attributes. applyFontScale then picks a scale, size or default font type, depending on
 * whether fontX/fontY or size is given and whether output is a bitmap. Only after that does
 * applyDefaultFontSize fill a missing size from the configured Chinese size. Children and images
 * are always null.
 */
package com.sankuai.erp.core.parser.parser.element;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.FontDeformation;
import com.sankuai.erp.core.bean.FontType;
import com.sankuai.erp.core.bean.LineStyle;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.utils.EscapeUtils;
import com.sankuai.erp.core.utils.FontUtil;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 基于xml的基础文本标签解析器
 */
public abstract class BaseXmlTextLabelParser extends BaseXmlLabelParser {
    private static final boolean DEFAULT_FLAG = false;

    private static final float DEFAULT_FONT_SCALE = 1.0f;

    private static final float DEFAULT_SCALE = 1.0f;

    private static final int MAX_FONT_SCALE = 8;

    private static final int MIN_FONT_SCALE = 1;

    private static final String REVERSE_ATTR = "reverse";

    static final String FONT_ATTR = "font";

    static final String BREAK_ATTR = "break";

    static final String NOWRAP_ATTR = "nowrap";

    static final String FONT_X_ATTR = "fontX";

    static final String FONT_Y_ATTR = "fontY";

    /**
     *字体
     */
    public static final String TYPEFACE_ATTR = "typeface";

    /**
     * 文本边框
     */
    private static final String BORDER_WIDTH_ATTR = "border-width";

    /**
     * 边框样式
     */
    private static final String BORDER_STYLE_ATTR = "border-style";

    /**
     * 不转义
     */
    private static final String NO_ESCAPE_ATTR = "no-escape";

    public BaseXmlTextLabelParser(String labelId) {
        super(labelId);
    }

    @Override
    protected int resolveHeight(Element element, int h, PrintReceiptParams params) {
        // One height unit is two font A sizes tall, so h=3 with font A size 12 gives 72.
        return h * params.getPrintReceiptConfig().getFontASize() * 2;
    }

    @Override
    protected int resolveWidth(Element element, int w, PrintReceiptParams params) {
        // One width unit is one font A size, so w=10 with size 12 gives 120.
        return w * params.getPrintReceiptConfig().getFontASize();
    }

    @Override
    protected List<PrintElement> createChildElements(Element element, PrintReceiptParams params) {
        return null;
    }

    @Override
    protected ReceiptImage createImage(Element element, PrintReceiptParams params) {
        return null;
    }

    @Override
    protected ReceiptText createText(Element element, PrintReceiptParams params) {
        final PrintReceiptConfig printReceiptConfig = params.getPrintReceiptConfig();
        final ReceiptText text = new ReceiptText();
        final PrintFont printFont = new PrintFont();
        final String font = element.getAttribute(FONT_ATTR);

        // The width, height and bold flags are all derived from the single font attribute.
        printFont.doubleWidth = FontUtil.isWide(font);
        printFont.doubleHeight = FontUtil.isTall(font);
        printFont.bold = FontUtil.isBold(font);
        printFont.typeface = element.getAttribute(TYPEFACE_ATTR);
        //X轴放大倍数
        printFont.xFontScale = StringUtil.toFloatOrDefault(element.getAttribute(FONT_X_ATTR), DEFAULT_FONT_SCALE);
        //Y轴放大倍数
        printFont.yFontScale = StringUtil.toFloatOrDefault(element.getAttribute(FONT_Y_ATTR), DEFAULT_FONT_SCALE);
        //字体大小
        printFont.fontSize = StringUtil.toIntOrDefault(element.getAttribute(SIZE_ATTR), 0);
        // The deformation read from the raw font is kept only on the default path. The scale and
        // size paths in applyFontScale replace it with resolveFontDeformation.
        printFont.fontDeformation = FontDeformation.fromFont(font);

        text.content = resolveContent(element);
        text.align = Align.fromAlign(element.getAttribute(ALIGN_ATTR));
        // nowrap is true only when the break attribute has the value "nowrap". The nowrap constant
        // is used as that value, not read as an attribute name.
        text.nowrap = StringUtil.equalsNullSafe(NOWRAP_ATTR, element.getAttribute(BREAK_ATTR));
        text.color = StringUtil.toBooleanOrDefault(element.getAttribute(COLOR_ATTR), false);

        // This must run before applyDefaultFontSize. applyFontScale treats fontSize 0 as "no size
        // given". Filling the default first would send every element down the size branch.
        applyFontScale(printFont, params.isBitmap(), printReceiptConfig);
        applyDefaultFontSize(printReceiptConfig, printFont);
        text.printFont = printFont;

        text.borderWidth = StringUtil.toIntOrDefault(element.getAttribute(BORDER_WIDTH_ATTR), 0);
        String encColor = element.getAttribute(ENUM_COLOR_ATTR);
        // enum-color is parsed as hexadecimal: "ff" gives 255, and an empty value gives 0.
        text.enumColor = Integer.parseInt(StringUtil.isEmpty(encColor) ? "0" : encColor, 16);

        text.reverse = StringUtil.toBooleanOrDefault(element.getAttribute(REVERSE_ATTR), DEFAULT_FLAG);

        String borderStyle = element.getAttribute(BORDER_STYLE_ATTR);
        // The border style defaults to solid; line elements change this to dashed.
        text.borderStyle = StringUtil.isEmpty(borderStyle) ? LineStyle.SOLID : LineStyle.fromName(borderStyle);
        return text;
    }

    /**
     * 获取文本内容
     */
    private String resolveContent(Element element) {
        // escape holds the no-escape flag. When it is true, only unescapeText runs; otherwise
        // unescapeFull runs.
        boolean escape = StringUtil.toBooleanOrDefault(element.getAttribute(NO_ESCAPE_ATTR), false);
        if (escape) {
            return EscapeUtils.unescapeText(element.getTextContent());
        }
        return EscapeUtils.unescapeFull(element.getTextContent());
    }

    /**
     * 启用默认字体显示
     */
    private void applyDefaultFontSize(PrintReceiptConfig printReceiptConfig,
                                      PrintFont printFont) {
        // Only a size of 0 is replaced. The non-bitmap size branch of applyFontScale zeroes
        // fontSize, so that text ends up with the Chinese size here.
        printFont.fontSize = hasFontSize(printFont) ? printFont.fontSize : printReceiptConfig.getChineseSize();
    }

    /**
     * 配置字体参数
     *
     * @param printFont 字体参数集
     * @param bitmap    是否是bitmap打印
     * @param receiptConfig   打印机配置
     */
    private void applyFontScale(PrintFont printFont, boolean bitmap, PrintReceiptConfig receiptConfig) {
        // A scale above 1 on either axis takes priority over size. fontSize is left as given, and
        // if it is 0 applyDefaultFontSize fills it later.
        if (printFont.xFontScale > DEFAULT_SCALE || printFont.yFontScale > DEFAULT_SCALE) {
            printFont.fontType = FontType.SCALE;
            printFont.fontDeformation = resolveFontDeformation(printFont);
        } else if (printFont.fontSize != 0) {
            if (!bitmap) {
                // The size is mapped to an integer multiple of the Chinese size, clamped to 1..8.
                // Size 48 with Chinese size 24 gives 2. Because of integer division, size 30 gives
                // 1.
                final int scale = Math.max(MIN_FONT_SCALE,
                        Math.min(printFont.fontSize / receiptConfig.getChineseSize(), MAX_FONT_SCALE));
                printFont.fontType = FontType.SCALE;
                // When the Chinese size is twice font A size, both axes use the full scale;
                // otherwise each axis is capped at 2. Size 96 with Chinese size 24 gives scale 4:
                // that is 4x4 in the doubled case and 2x2 otherwise.
                printFont.xFontScale = isChineseSizeDouble(receiptConfig) ? (float) scale : Math.min(scale, 2);
                printFont.yFontScale = !isChineseSizeDouble(receiptConfig) ? Math.min(scale, 2) : scale;
                // Clearing the size hands sizing over to the scale, and applyDefaultFontSize then
                // sets the Chinese size back.
                printFont.fontSize = 0;
            } else {
                // For bitmap output, fontSize is kept as given under FontType.SIZE, with unit
                // scales.
                printFont.xFontScale = DEFAULT_SCALE;
                printFont.yFontScale = DEFAULT_SCALE;
                printFont.fontType = FontType.SIZE;
            }
            printFont.fontDeformation = resolveFontDeformation(printFont);
        } else {
            // With no scale and no size, the double-width and double-height flags from the font
            // attribute become a 2x scale on that axis.
            printFont.xFontScale = printFont.doubleWidth ? 2.0f : DEFAULT_SCALE;
            printFont.yFontScale = printFont.doubleHeight ? 2.0f : DEFAULT_SCALE;
            printFont.fontType = FontType.DEFAULT;
        }
    }

    /**
     * 获取字形
     */
    private FontDeformation resolveFontDeformation(PrintFont printFont) {
        // Emphasis is kept only when the current deformation's font marks bold; any other
        // deformation becomes null.
        boolean bold = FontUtil.isBold(printFont.fontDeformation.getFont());
        return bold ? FontDeformation.EMPHASIZED : null;
    }


    private boolean isChineseSizeDouble(PrintReceiptConfig receiptConfig) {
        // Font A 12 with Chinese size 24 returns true.
        return receiptConfig.getFontASize() * 2 == receiptConfig.getChineseSize();
    }

    private boolean hasFontSize(PrintFont printFont) {
        return printFont.fontSize != 0;
    }
}
