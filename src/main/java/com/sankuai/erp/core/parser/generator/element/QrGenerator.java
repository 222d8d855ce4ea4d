/*
 * Passes a QR element's image and layout to appendQrCode. Null arguments or a missing image
 * produce no output, while a null layout is still passed on.
 */
package com.sankuai.erp.core.parser.generator.element;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.generator.DataConverter;

/**
 * 解析二维码标签
 */
public class QrGenerator implements Generator<CalculateElement> {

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
        converter.appendQrCode(receiptImage, receiptLayout);
    }

    @Override
    public String getTagName() {
        return "qr";
    }

}
