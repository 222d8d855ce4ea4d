/*
 * Builds receipt print elements and measures lists of them. The factory methods create
 * left-aligned text elements with relative layout, and their font flags come from the private
 * createFont. The measuring methods walk a list, skip null entries, and sum box heights, box areas
 * or printed line counts. The elementId string decides which elements count, and the HornUtil
 * switches decide whether QR codes and barcodes add content height or lines. The scale helpers
 * treat a zero factor as no scaling at all.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.FontDeformation;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;

import java.util.List;

public class ReceiptUitl {

    /**
     * Returns an empty, unmeasured-free CalculateElement rather than a PrintElement: feedLine is
     * set and the content height is preset to 24, the same unit getTotalLines divides by, so the
     * blank line already carries one line of height.
     */
    public static CalculateElement createBlankLine(int fontSize) {
        CalculateElement ceLine = new CalculateElement();
        ReceiptText line = new ReceiptText();
        line.content = "";
        line.align = Align.LEFT;
        line.printFont = ReceiptUitl.createFont(false, false, fontSize);
        ReceiptLayout lineLayout = ReceiptLayout.defaultLayout();
        lineLayout.layoutType = LayoutType.RELATIVE;
        lineLayout.feedLine = true;
        lineLayout.measuredContentHeight = 24;
        ceLine.receiptText = line;
        ceLine.receiptLayout = lineLayout;
        // The "text" id routes this element through the text branch of getTotalLines and makes
        // isTextElement true.
        ceLine.elementId = "text";
        return ceLine;
    }

    /**
     * Unlike createBlankLine, feedLine and the measured sizes are left at whatever defaultLayout
     * gives, so a later layout pass must measure this element.
     */
    public static PrintElement createTextElement(String text, boolean isDoubleWidth, boolean isDoubleHeight, int fontSize) {
        PrintElement textElement = new PrintElement();
        ReceiptText receiptText = new ReceiptText();
        receiptText.content = text;
        receiptText.align = Align.LEFT;
        receiptText.printFont = ReceiptUitl.createFont(isDoubleWidth, isDoubleHeight, fontSize);
        ReceiptLayout receiptLayout = ReceiptLayout.defaultLayout();
        receiptLayout.layoutType = LayoutType.RELATIVE;
        textElement.receiptText = receiptText;
        textElement.receiptLayout = receiptLayout;
        textElement.elementId = "text";
        return textElement;
    }

    /**
     * 根据元素配置，返回当前配置下的小计高度
     *
     * @param useMeasuredHeight 决定是否使用高度计算的结果
     */
    public static <T extends CalculateElement> int getTotalHeight(List<T> elements, boolean useMeasuredHeight) {
        int totalHeight = 0;
        for (T element : elements) {
            // Null elements and elements with no layout add nothing, so an empty list gives 0.
            if (element == null || element.receiptLayout == null) {
                continue;
            }

            // With useMeasuredHeight every laid-out element adds its box height; otherwise only
            // graphic elements add content height, and a QR code or barcode is left out while its
            // switch is on, because getTotalLines then counts it as lines. Example: text box 30,
            // img box 110 content 100, qr box 60 content 50, QR switch on: true gives 200, false
            // gives 100.
            if (useMeasuredHeight) {
                totalHeight += element.receiptLayout.measuredBoxHeight;
            } else {
                // 只统计图形元素的内容高度
                if (isGraphicElement(element.elementId)) {
                    if (("qr".equals(element.elementId) && HornUtil.isQrEnabled())
                            ||
                            ("barcode".equals(element.elementId) && HornUtil.isBarcodeEnabled())) {
                        continue;
                    } else {
                        totalHeight += element.receiptLayout.measuredContentHeight;
                    }
                }
            }
        }
        return totalHeight;
    }

    public static <T extends CalculateElement> int getTotalArea(List<T> elements, boolean isSticker) {
        int totalArea = 0;
        for (T element : elements) {
            if (element == null || element.receiptLayout == null) {
                continue;
            }

            // A sticker sums the box area of every element, while other receipts sum only graphic
            // elements; the HornUtil switches are not consulted here. Example: img 100x200 and
            // text 30x384 give 20000, or 31520 as a sticker.
            if (isSticker) {
                totalArea += element.receiptLayout.measuredBoxHeight * element.receiptLayout.measuredBoxWidth;
            } else {
                if (isGraphicElement(element.elementId)) {
                    totalArea += element.receiptLayout.measuredBoxHeight * element.receiptLayout.measuredBoxWidth;
                }
            }
        }
        return totalArea;
    }

    /**
     * Each doubled axis gets scale 2 and the other gets 1, and the four flag combinations map to
     * one deformation each. For example, width only gives DW with xFontScale 2 and yFontScale 1.
     */
    private static PrintFont createFont(boolean isDoubleWidth, boolean isDoubleHeight, int fontSize) {
        PrintFont printFont = new PrintFont();
        printFont.fontSize = fontSize;
        printFont.yFontScale = isDoubleHeight ? 2 : 1;
        printFont.xFontScale = isDoubleWidth ? 2 : 1;
        printFont.doubleHeight = isDoubleHeight;
        printFont.doubleWidth = isDoubleWidth;
        if (isDoubleHeight && isDoubleWidth) {
            printFont.fontDeformation = FontDeformation.DWDH;
        } else if (isDoubleHeight) {
            printFont.fontDeformation = FontDeformation.DH;
        } else if (isDoubleWidth) {
            printFont.fontDeformation = FontDeformation.DW;
        } else {
            printFont.fontDeformation = FontDeformation.DEFAULT;
        }
        return printFont;
    }

    /**
     * Returns 0 when there is no text or font, and 2 for double height whatever the size.
     * Otherwise it returns ceil(fontSize / 24), with at least 1 for sizes of zero or below: 24
     * gives 1, 25 gives 2, 0 gives 1. Double width never changes the count.
     */
    private static int getFontLines(CalculateElement calculateElement) {
        if (calculateElement.receiptText == null || calculateElement.receiptText.printFont == null) {
            return 0;
        }

        if (calculateElement.receiptText.printFont.doubleHeight) {
            return 2;
        }

        int fontSize = calculateElement.receiptText.printFont.fontSize;
        if (fontSize > 0) {
            return (int) Math.ceil(1.0 * fontSize / 24);
        } else {
            return 1;
        }
    }

    /**
     * 计算元素行数
     */
    public static <T extends CalculateElement> int getTotalLines(List<T> elements) {
        int totalLines = 0;

        for (T element : elements) {
            // Elements without an id are skipped, and ids not listed below, such as img, logo or
            // rect, fall to default and add no lines.
            if (element == null || element.elementId == null) {
                continue;
            }

            switch (element.elementId) {
                case "text":
                case "div":
                case "span":
                case "br":
                case "td":
                case "padded":
                case "hex":
                case "line":
                case "flex-item":
                    totalLines += getFontLines(element);
                    break;
                case "flex-layout":
                case "tr":
                    // A row counts as tall as its tallest child, not the sum: children of size 24,
                    // size 36 and a double-height one give max(1, 2, 2) = 2. A row with no
                    // children adds nothing.
                    if (CollectionsUtil.isNotEmpty(element.childElements)) {
                        int maxLines = 0;
                        for (CalculateElement calculateElement : element.childElements) {
                            maxLines = Math.max(maxLines, getFontLines(calculateElement));
                        }
                        totalLines += maxLines;
                    }
                    break;
                case "qr":
                    if (com.sankuai.erp.core.utils.HornUtil.isQrEnabled()) {
                        // Requires a non-null layout, unlike the other branches. The content
                        // height is rounded up to whole 24-unit lines, so 100 gives 5, and the
                        // compound assignment narrows the double back to int.
                        totalLines += Math.ceil(1.0 * element.receiptLayout.measuredContentHeight / 24);
                    }
                    break;
                case "barcode":
                    if (com.sankuai.erp.core.utils.HornUtil.isBarcodeEnabled()) {
                        totalLines += Math.ceil(1.0 * element.receiptLayout.measuredContentHeight / 24);
                    }
                    break;
                default:
                    break;
            }
        }
        return totalLines;
    }

    /**
     * 元素是否彩色
     */
    public static boolean isColored(CalculateElement calculateElement) {
        // A row takes its colour only from its first child's text flag, and images are ignored for
        // rows. Any other element is coloured if either its text or its image flag is set. The
        // argument itself must be non-null.
        boolean isTr = StringUtil.equalsNullSafe(calculateElement.elementId, "tr");
        if (isTr) {
            if (calculateElement.childElements == null || calculateElement.childElements.size() <= 0) {
                return false;
            }

            if (calculateElement.childElements.get(0).receiptText == null || !calculateElement.childElements.get(0).receiptText.color) {
                return false;
            }
            return true;
        } else {
            boolean isTextColor = calculateElement.receiptText != null && calculateElement.receiptText.color;
            boolean isImgColor = calculateElement.receiptImage != null && calculateElement.receiptImage.color;
            if (isTextColor || isImgColor) {
                return true;
            }
            return false;
        }
    }

    /**
     * A null id matches none of the five graphic ids and gives false.
     */
    public static boolean isGraphicElement(String elementId) {
        return StringUtil.equalsNullSafe(elementId, "img")
                || StringUtil.equalsNullSafe(elementId, "qr")
                || StringUtil.equalsNullSafe(elementId, "barcode")
                || StringUtil.equalsNullSafe(elementId, "logo")
                || StringUtil.equalsNullSafe(elementId, "rect");
    }

    /**
     * Only these three ids count here, although getTotalLines treats more ids, such as td or line,
     * as text-like.
     */
    public static boolean isTextElement(String elementId) {
        return StringUtil.equalsNullSafe(elementId, "div")
                || StringUtil.equalsNullSafe(elementId, "text")
                || StringUtil.equalsNullSafe(elementId, "span");
    }

    public static PrintElement createPlainText(String text, int fontSize) {
        return createTextElement(text, false, false, fontSize);
    }

    public static PrintFont createDefaultFont(int fontSize) {
        return createFont(false, false, fontSize);
    }

    /**
     * A zero scale returns origin unchanged. Otherwise the float product is rounded up: 10 at 1.25
     * gives 13, where scaleFloor truncates toward zero to 12.
     */
    public static int scaleCeil(int origin, float scale) {
        if (scale == 0) {
            return origin;
        }
        return (int) Math.ceil(origin * scale);
    }

    public static int scaleFloor(int origin, float scale) {
        if (scale == 0) {
            return origin;
        }
        return (int) (origin * scale);
    }

    /**
     * Shares the zero-means-unscaled rule with scaleCeil and scaleFloor, so a factor of 0 can
     * never blank out a size.
     */
    public static float multiplyScale(float origin, float scale) {
        if (scale == 0) {
            return origin;
        }
        return origin * scale;
    }

}
