/*
 * Turns a barcode element into a scaled, gray-converted bitmap element. When displayBarcodeContent
 * is set, it adds a centred text line of the barcode content below the bitmap. calculateElement
 * checks the content length and the box size, then runs clampWidth, applyWidth,
 * CodeCreator.createBarcode2, fitBitmap and layoutBitmap in that order. clampWidth must run first
 * because the later steps read the imageWidth and maxWidth it normalises. The final bitmap and
 * sizes are written back into the element's own receiptImage, which the returned element shares.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.Pair;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.code.CodeCreator;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码计算模块
 */
public class BarcodeCalculator extends AbstractCalculator<CalculateElement, PrintElement> {
    private static final Logger logger = LoggerFactory.getLogger("BarcodeCalculator");

    /**
     * The result height is boxHeight, or the bitmap's own height when boxHeight is Integer.MAX_VALUE
     * (no fixed height). An explicit imageWidth wins. Otherwise the width is the
     * smallest of the bitmap width, receiptWidth and maxWidth. Example: bitmap 500, receipt 384,
     * maxWidth 300 gives 300.
     */
    private IBitmap fitBitmap(ReceiptImage receiptImage, IBitmap bitmap, int receiptWidth, int boxHeight) {
        final int width = receiptImage.imageWidth;
        final int maxWidth = receiptImage.maxWidth;
        int finalHeight = bitmap.getHeight();
        // The bitmap keeps its own height when boxHeight already equals it or is unbounded;
        // otherwise boxHeight is used.
        finalHeight = bitmap.getHeight() == boxHeight || boxHeight == Integer.MAX_VALUE ? finalHeight : boxHeight;

        if (width > 0) {
            return scaleAndGray(bitmap, width, finalHeight);
        }

        final int bitmapWidth = bitmap.getWidth();
        final int maxReceiptWidth = bitmapWidth > receiptWidth ? receiptWidth : bitmapWidth;
        final int finalWidth = maxReceiptWidth > maxWidth ? maxWidth : maxReceiptWidth;
        // When no width change is needed, the bitmap is returned as created, without scaling or
        // gray conversion.
        if (finalWidth != bitmap.getWidth()) {
            if (bitmap.getHeight() != boxHeight && boxHeight != Integer.MAX_VALUE) {
                return scaleAndGray(bitmap, finalWidth, boxHeight);
            } else {
                return scaleAndGray(bitmap, finalWidth, bitmap.getHeight());
            }
        }
        return bitmap;
    }

    /**
     * Box width comes from the first positive value among imageWidth and maxWidth, falling back to
     * the receipt width. The imageWidth case also writes measuredContentWidth on the element's
     * original layout, not on the copy passed in.
     */
    private void applyWidth(PrintElement printElement, ReceiptLayout layout, int boxWidth) {
        ReceiptImage image = printElement.receiptImage;
        final int imageWidth = image.imageWidth;
        if (imageWidth > 0) {
            printElement.receiptLayout.measuredContentWidth = imageWidth;
            layout.measuredBoxWidth = imageWidth;
            return;
        }

        final int maxWidth = image.maxWidth;
        if (maxWidth > 0) {
            layout.measuredBoxWidth = maxWidth;
            return;
        }

        layout.measuredBoxWidth = boxWidth;
    }

    /**
     * Leaves at most one width rule active: a positive imageWidth clears maxWidth and moduleWidth,
     * and a positive maxWidth clears imageWidth and moduleWidth. Either value is capped at the
     * receipt width and then at the space to the right of x. For example, receipt 384, x 100 and
     * imageWidth 400 become 384, then 384 − 100 = 284.
     */
    private void clampWidth(PrintElement printElement, PrintReceiptConfig printReceiptConfig) {
        ReceiptImage receiptImage = printElement.receiptImage;
        final int x = Math.max(0, printElement.receiptLayout.x);

        final int imageWidth = receiptImage.imageWidth;
        final int maxWidth = receiptImage.maxWidth;
        final int receiptWidth = printReceiptConfig.getReceiptWidth();

        if (imageWidth > 0) {
            receiptImage.imageWidth = Math.min(imageWidth, receiptWidth);
            if (receiptImage.imageWidth + x > receiptWidth) {
                receiptImage.imageWidth = Math.max(0, receiptWidth - x);
            }

            receiptImage.moduleWidth = 0;
            receiptImage.maxWidth = 0;
            return;
        }

        if (maxWidth > 0) {
            receiptImage.maxWidth = Math.min(maxWidth, receiptWidth);
            if (receiptImage.maxWidth + x > receiptWidth) {
                receiptImage.maxWidth = Math.max(0, receiptWidth - x);
            }

            receiptImage.moduleWidth = 0;
            receiptImage.imageWidth = 0;
            return;
        }

        // With neither width set, maxWidth defaults to the receipt width; the check below holds
        // exactly when x > 0. For example, x 50 gives 334 on a 384 receipt.
        receiptImage.maxWidth = receiptWidth;
        if (x + receiptWidth > receiptWidth) {
            receiptImage.maxWidth = Math.max(0, receiptWidth - x);
        }
    }

    /**
     * Uses the widths normalised by clampWidth; the returned pair's value becomes moduleWidth once
     * the barcode is built.
     */
    private Pair<IBitmap, Integer> createCode(ReceiptImage receiptImage) {
        if (receiptImage == null) {
            return null;
        }

        return CodeCreator.createBarcode2(
            receiptImage.url,
            receiptImage.imageWidth,
            receiptImage.maxWidth,
            receiptImage.moduleWidth,
            receiptImage.imageHeight,
            receiptImage.codeMargin);
    }

    /**
     * Builds the text line shown under the barcode. It clears feedLine on the barcode layout,
     * copies that layout, and centres the url text in it. The text is measured with
     * DivCalculator.calculateElement directly, so the base calculate step is skipped. Each
     * resulting element is then pushed down by the barcode's box height so the text sits below the
     * bitmap.
     */
    private List<CalculateElement> createDisplayElements(PrintElement barcodePrintElement, ReceiptLayout barCodeLayout, PrintReceiptParams params) {
        if (barcodePrintElement.receiptImage.displayBarcodeContent) {
            barCodeLayout.feedLine = false;
            PrintElement textPrintElement = new PrintElement();
            ReceiptLayout displayLayout = new ReceiptLayout(barCodeLayout);
            textPrintElement.receiptLayout = displayLayout;
            if (barCodeLayout.layoutType == LayoutType.RELATIVE) {
                // A RELATIVE caption shares the barcode's box X and has unbounded height.
                // Otherwise it starts at X 0 and gets the receipt height minus barcode x and box
                // height, never below 0.
                displayLayout.measuredBoxX = barCodeLayout.measuredBoxX;
                displayLayout.measuredBoxHeight = Integer.MAX_VALUE;
            } else {
                displayLayout.measuredBoxX = 0;
                displayLayout.measuredContentX = 0;
                displayLayout.measuredBoxHeight = Math.max(0, params.getPrintReceiptConfig().getReceiptHeight() - barCodeLayout.x - barCodeLayout.measuredBoxHeight);
            }

            ReceiptText textContent = new ReceiptText();
            textPrintElement.receiptText = textContent;
            textPrintElement.receiptText.align = Align.CENTER;
            textPrintElement.receiptText.content = barcodePrintElement.receiptImage.url;
            // 字体大小：barcodeFontSize 非零时直接使用，否则根据 measuredContentWidth 计算，范围12~48
            int fontSize = barcodePrintElement.receiptImage.barcodeFontSize == 0 ? defaultFontSize(barCodeLayout.measuredContentWidth) : barcodePrintElement.receiptImage.barcodeFontSize;

            PrintFont printFont = new PrintFont();
            printFont.fontSize = fontSize;
            printFont.xFontScale = 1f;
            printFont.yFontScale = 1f;
            textPrintElement.receiptText.printFont = printFont;
            DivCalculator textCalculator = new DivCalculator();
            List<CalculateElement> divElements = textCalculator.calculateElement(textPrintElement, params).getElements();

            if (CollectionsUtil.isNotEmpty(divElements)) {
                for (CalculateElement calculated : divElements) {
                    ReceiptLayout layout = calculated.receiptLayout;
                    layout.measuredContentY = layout.measuredContentY + barCodeLayout.measuredBoxHeight;
                    layout.measuredBoxY = layout.measuredBoxY + barCodeLayout.measuredBoxHeight;
                }
            }
            return divElements;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * One twelfth of the content width, kept within 12..48. For example, width 384 gives 32, width
     * 100 gives 8 and is raised to 12, and width 720 gives 60 and is cut to 48.
     */
    private static int defaultFontSize(int measuredContentWidth) {
        int fontSize = measuredContentWidth / 12;
        fontSize = fontSize < 12 ? 12 : fontSize;
        fontSize = fontSize > 48 ? 48 : fontSize;
        return fontSize;
    }

    /**
     * 进行缩放和灰度化
     *
     * @param bitmap 位图
     * @param nw     宽度
     * @param nh     高度
     * @return 缩放后的位图
     */
    private static IBitmap scaleAndGray(IBitmap bitmap, int nw, int nh) {
        IBitmap scaleBitmap = ImageUtils.scaleBitmap(bitmap, nw, nh);
        return BitmapUtil.applyGrayType(GrayType.WEIGHT_AVE_GRAY, 128, scaleBitmap);
    }

    /**
     * Content must have 1 to 80 characters; anything else yields an empty result.
     */
    private static final int MAX_URL_LENGTH = 80;

    /**
     * 条码计算模块
     * 1. 约束最大宽度
     * 2. 创建条码
     * 3. 缩放和灰度化
     */
    @Override
    public CalculateReceiptData<CalculateElement> calculateElement(PrintElement printElement, PrintReceiptParams printParams) {
        PrintReceiptConfig printReceiptConfig = printParams.getPrintReceiptConfig();
        // Works on a copy so the measured values go into the returned element's layout. The copy
        // still carries the box size that calculate stored on the original layout.
        ReceiptLayout layout = new ReceiptLayout(printElement.receiptLayout);
        if (StringUtil.isEmpty(printElement.receiptImage.url)
            || printElement.receiptImage.url.length() > MAX_URL_LENGTH) {
            logger.error("BarcodeCalculator：barcode calculate failed." +
                "\n\tUrlLengthIllegal，UrlLength require 1 to " + MAX_URL_LENGTH + "(include)!");
            return new CalculateReceiptData<>();
        }

        final int maxWidth = layout.measuredBoxWidth;
        // This is Integer.MAX_VALUE when the layout had no fixed height.
        final int maxHeight = layout.measuredBoxHeight;
        if (maxWidth <= 0 || maxHeight <= 0) {
            logger.warn("calculateElement() -> barcode maxWidth or maxHeight <= 0; maxWidth = {}, maxHeight = {}", maxWidth, maxHeight);
            return new CalculateReceiptData<>();
        }

        // Must come before applyWidth and createCode, since both read the cleared or capped
        // widths.
        clampWidth(printElement, printReceiptConfig);
        applyWidth(printElement, layout, printReceiptConfig.getReceiptWidth());

        // 1.创建条码
        Pair<IBitmap, Integer> createResult = createCode(printElement.receiptImage);
        if (createResult == null) {
            return new CalculateReceiptData<>();
        }

        // 2.缩放及灰度化
        IBitmap scaleAndGrayBitmap = createResult.key;
        if (scaleAndGrayBitmap != null) {
            // Passes the box height so a fixed height forces scaling, while an unbounded height
            // keeps the bitmap height.
            scaleAndGrayBitmap = fitBitmap(printElement.receiptImage, scaleAndGrayBitmap, printReceiptConfig.getReceiptWidth(), maxHeight);
        }

        if (scaleAndGrayBitmap == null) {
            return new CalculateReceiptData<>();
        }
        layoutBitmap(layout, scaleAndGrayBitmap, printReceiptConfig.getReceiptWidth());

        // The returned element shares this receiptImage, so these writes are what the element
        // reports; imageWidth now holds the final bitmap width.
        printElement.receiptImage.bitmap = scaleAndGrayBitmap;
        printElement.receiptImage.imageWidth = scaleAndGrayBitmap.getWidth();
        printElement.receiptImage.imageHeight = scaleAndGrayBitmap.getHeight();
        // A null module width from the creator is stored as 0.
        printElement.receiptImage.moduleWidth = createResult.value != null ? createResult.value : 0;

        CalculateElement element = new CalculateElement();
        element.elementId = getType();
        element.receiptImage = printElement.receiptImage;
        element.receiptLayout = layout;
        List<CalculateElement> elements = new ArrayList<>();
        elements.add(element);
        CalculateReceiptData<CalculateElement> result = new CalculateReceiptData<>();
        result.setElements(elements);

        // Caption elements, if any, follow the barcode element in the result.
        List<CalculateElement> displays = createDisplayElements(printElement, layout, printParams);
        if (CollectionsUtil.isNotEmpty(displays)) {
            result.addElements(displays);
        }

        return result;
    }

    /**
     * The box height becomes the bitmap height. A RELATIVE layout centres the box on the receipt
     * and the content inside the box, in receipt coordinates. For example, receipt 384, box 300
     * and content 250 give boxX 42 and contentX 42 + 25 = 67; other layouts get contentX 25,
     * measured from the box edge.
     */
    private void layoutBitmap(ReceiptLayout layout, IBitmap scaleAndGrayBitmap, int receiptWidth) {
        layout.measuredContentY = 0;
        layout.measuredBoxY = 0;
        int contentWidth = scaleAndGrayBitmap.getWidth();
        int contentHeight = scaleAndGrayBitmap.getHeight();
        layout.measuredContentWidth = contentWidth;
        layout.measuredContentHeight = contentHeight;
        layout.measuredBoxHeight = contentHeight;

        if (layout.layoutType == LayoutType.RELATIVE) {
            layout.measuredBoxX = (receiptWidth - layout.measuredBoxWidth) / 2;
            layout.measuredContentX = layout.measuredBoxX + (layout.measuredBoxWidth - contentWidth) / 2;
        } else {
            layout.measuredContentX = (layout.measuredBoxWidth - contentWidth) / 2;
        }
    }

    @Override
    public String getType() {
        return "barcode";
    }
}
