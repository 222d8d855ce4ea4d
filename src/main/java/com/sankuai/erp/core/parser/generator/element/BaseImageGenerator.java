/*
 * Sends an element's bitmap to the converter's appendBitmap and skips missing or empty images.
 * Black-and-white "img" images are binarized first.
 */
package com.sankuai.erp.core.parser.generator.element;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.StringUtil;

/**
 * 解析Image标签
 */
public abstract class BaseImageGenerator implements Generator<CalculateElement> {

    @Override
    public void generate(CalculateElement element, DataConverter<?> converter) {
        if (element == null || converter == null) {
            return;
        }
        ReceiptImage receiptImage = element.receiptImage;
        ReceiptLayout receiptLayout = element.receiptLayout;
        if (receiptImage == null) {
            return;
        }
        IBitmap bitmap = receiptImage.bitmap;
        // A zero or negative width or height stops here, so the converter never receives an empty
        // bitmap.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        /**
         * 只对「img」元素且是黑白模式的打印图片做该处理
         */
          if (StringUtil.equalsNullSafe("img", element.elementId)&&element.receiptImage.enumColor==0) {
            //默认阈值处理：传入二值化参数
              IBitmap ibitmap = BitmapUtil.applyGrayType(receiptImage.grayType, receiptImage.threshold, bitmap);
              // Replaces the bitmap on the element itself, so later reads of receiptImage see the
              // processed image. The check uses elementId, so an element is processed only when
              // its elementId is "img".
              receiptImage.bitmap=ibitmap;
          }

        converter.appendBitmap(receiptImage, receiptLayout);
    }
}
