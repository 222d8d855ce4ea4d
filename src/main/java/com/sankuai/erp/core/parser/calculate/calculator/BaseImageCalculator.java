/*
 * Sizes, loads and positions a picture element, leaving the loading itself to subclasses through
 * loadBitmap and loadThumbnail. It picks a target width from the fill_receipt flag or the image
 * width limited by the box. With a positive target it loads the bitmap and applies
 * BitmapFactory.scale with a bounded margin; otherwise it loads a thumbnail capped by the
 * configured image width. A bitmap taller than the box is scaled to the box height, the content is
 * offset by its alignment, and a RELATIVE layout is centred on the receipt and widened to full
 * receipt width.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.BeyondPrintType;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片小票计算模块
 */
public abstract class BaseImageCalculator extends AbstractCalculator<CalculateElement, PrintElement> {
    private static final Logger logger = LoggerFactory.getLogger("ImageCalculator");

    private boolean isPositive(int value) {
        return value > 0;
    }

    /**
     * fill_receipt takes the larger of the receipt width and the configured image width, ignoring
     * the box. Otherwise the image width is capped at the box: imageWidth 500 in a 384 box gives
     * 384, and imageWidth 0 gives 0, which selects the thumbnail path.
     */
    private int calculateImageWidth(PrintElement printElement, int maxWidth, PrintReceiptParams printParams) {
        ReceiptImage image = printElement.receiptImage;
        if (image.fill_receipt) {
            PrintReceiptConfig config = printParams.getPrintReceiptConfig();
            return Math.max(config.getReceiptWidth(), config.getImageWidth());
        }
        return Math.min(image.imageWidth, maxWidth);
    }

    /**
     * LEFT gives 0, RIGHT puts the content at the right edge, and any other alignment centres it.
     * For example, box 384 and content 200 give 184 and 92; content wider than the box gives 0.
     */
    private int calculateOffset(int boxWidth, int contentWidth, ReceiptImage image) {
        if (image.align == Align.LEFT) {
            return 0;
        }
        if (image.align == Align.RIGHT) {
            return Math.max(boxWidth - contentWidth, 0);
        }
        return Math.max((boxWidth - contentWidth) / 2, 0);
    }

    @Override
    protected CalculateReceiptData<CalculateElement> calculateElement(PrintElement printElement, PrintReceiptParams printParams) {
        PrintReceiptConfig printReceiptConfig = printParams.getPrintReceiptConfig();
        ReceiptLayout layout = new ReceiptLayout(printElement.receiptLayout);
        final int maxWidth = layout.measuredBoxWidth;
        final int maxHeight = layout.measuredBoxHeight;

        if (maxWidth <= 0 || maxHeight <= 0) {
            logger.warn("calculateElement() -> bitmap maxWidth or maxHeight <= 0; maxWidth = {}, maxHeight = {}", maxWidth, maxHeight);
            return new CalculateReceiptData<>();
        }

        int finalWidth = calculateImageWidth(printElement, maxWidth, printParams);
        IBitmap bitmap;
        if (isPositive(finalWidth)) {
            // Half the receipt width left over by the image, capped by the image's own margin. For
            // example, receipt 384 and width 300 give 42, so an image margin of 60 is reduced to
            // 42.
            int margin = (printReceiptConfig.getReceiptWidth() - finalWidth) / 2;
            bitmap = BitmapFactory.scale(
                loadBitmap(printElement.receiptImage, finalWidth),
                Math.min(margin, printElement.receiptImage.margin));
        } else {
            // Reached when the computed width is not positive; the configured image width is given
            // as the size limit.
            bitmap = loadThumbnail(printElement.receiptImage, printReceiptConfig.getImageWidth());
        }

        if (bitmap == null) {
            logger.error("calculateElement() -> createBitmapWithMaxWidth failure ");
            return new CalculateReceiptData<>();
        }

        // 修改图片高度
        if (maxHeight < bitmap.getHeight() && maxHeight > 0) {
            BeyondPrintType beyondPrintType = layout.beyondPrint;
            if (beyondPrintType == null) {
                beyondPrintType = BeyondPrintType.ZOOM;
            }
            switch (beyondPrintType) {
                case ZOOM:
                default:
                    bitmap = ImageUtils.scaleBitmap(bitmap, bitmap.getWidth(), maxHeight);
                    break;
            }
        }

        int height = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();
        // The alignment offset is measured against the box width before any RELATIVE widening
        // below.
        final int offsetX = calculateOffset(maxWidth, imageWidth, printElement.receiptImage);
        int width = imageWidth;

        logger.info("图片url:{} ;图片计算后尺寸：width = {},height = {}", printElement.receiptImage.url, width, height);
        ReceiptImage image = printElement.receiptImage;

        layout.measuredContentY = 0;
        layout.measuredContentX = offsetX;
        layout.measuredContentWidth = width;
        layout.measuredContentHeight = height;

        // These writes go into the element's own receiptImage, which the returned element shares.
        image.bitmap = bitmap;
        image.imageWidth = width;
        image.imageHeight = height;
        if (layout.layoutType == LayoutType.RELATIVE) {
            // Shifts the layout by half the gap between receipt and box width, then makes the box
            // span the whole receipt.
            layout.translateX((printReceiptConfig.getReceiptWidth() - layout.measuredBoxWidth) / 2);
            layout.measuredBoxWidth = printReceiptConfig.getReceiptWidth();
        }

        CalculateElement element = new CalculateElement();
        element.elementId = getType();
        element.receiptImage = image;
        element.receiptLayout = layout;
        List<CalculateElement> elements = new ArrayList<>();
        elements.add(element);
        CalculateReceiptData<CalculateElement> result = new CalculateReceiptData<>();
        result.setElements(elements);
        return result;
    }

    /**
     * Gets the target width worked out above; a null return yields an empty result.
     */
    protected abstract IBitmap loadBitmap(ReceiptImage image, int width);

    /**
     * Gets the configured image width as maxSize; a null return yields an empty result.
     */
    protected abstract IBitmap loadThumbnail(ReceiptImage image, int maxSize);
}
