/*
 * In bitmap mode, walks the calculated element tree and replaces each line element that has a
 * positive measured content width with an image element. The image holds a box bitmap drawn from
 * the line's border settings. The walk recurses into children and uses the init parameter's gray
 * type for every generated image. The text is cleared so later stages see only the image.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.Rect;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.List;

public class AdvancedLinePlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    private void convertToImage(CalculateElement calculateElement, GrayType grayType) {
        // The element is retyped as img in place; its text object is still read below and cleared
        // only at the end, so the order of these steps matters.
        calculateElement.elementId = "img";

        ReceiptLayout layout = calculateElement.receiptLayout;
        // The rect covers the measured content area, and the bitmap width is the content width.
        // Border width, style, reverse and enumColor come from the line's text style.
        Rect lineRectPx = new Rect(layout.measuredContentX, layout.measuredContentY, layout.measuredContentWidth, layout.measuredContentHeight);
        ReceiptText receiptText = calculateElement.receiptText;
        IBitmap lineBitmap = BitmapFactory.createBox(calculateElement.receiptLayout.measuredContentWidth,
                receiptText.borderWidth, receiptText.borderStyle, lineRectPx, receiptText.reverse,
                receiptText.enumColor);
        ReceiptImage receiptImage = new ReceiptImage();
        receiptImage.bitmap = lineBitmap;
        receiptImage.color = calculateElement.receiptText.color;
        receiptImage.enumColor = calculateElement.receiptText.enumColor;


        // 图片宽高按位图的宽高赋值
        receiptImage.imageHeight = lineBitmap.getHeight();
        receiptImage.imageWidth = lineBitmap.getWidth();

        // 赋值线段样式
        receiptImage.lineStyle = calculateElement.receiptText.borderStyle;
        receiptImage.grayType = grayType;
        // Every converted line is left-aligned, whatever alignment the text had.
        receiptImage.align = Align.LEFT;
        calculateElement.receiptImage = receiptImage;
        // 图片生成后，清除文字内容。
        calculateElement.receiptText = null;
    }

    private void convertElements(List<CalculateElement> calculateElements, GrayType grayType) {
        for (CalculateElement calculateElement : calculateElements) {
            // Zero-width lines stay text elements. A parent is checked before its children, and
            // the children of a converted element are still visited.
            if ("line".equals(calculateElement.elementId) && calculateElement.receiptLayout.measuredContentWidth > 0) {
                convertToImage(calculateElement, grayType);
            }
            if (CollectionsUtil.isNotEmpty(calculateElement.childElements)) {
                convertElements(calculateElement.childElements, grayType);
            }
        }

    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        // Runs only in bitmap mode with at least one element; otherwise the data is untouched.
        if (!printReceiptParams.isBitmap()) {
            return;
        }
        if (CollectionsUtil.isEmpty(calculateReceiptData.getElements())) {
            return;
        }

        GrayType grayType = calculateReceiptData.getInitParameter().getGrayType();
        convertElements(calculateReceiptData.getElements(), grayType);
    }
}
