package com.sankuai.erp.core.parser.code;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.Pair;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 条码和二维码生成工具
 */
public class CodeCreator {

    private static final Logger logger = LoggerFactory.getLogger("CodeCreator");

    /**
     * 创建二维码位图
     *
     * @param content        二维码内容
     * @param imageWidthPix  二维码宽度
     * @param margin         二维码留边宽度
     * @return 二维码位图
     */
    public static Pair<IBitmap, Integer> createQrCode2(String content, int imageWidthPix, int margin) {
        if (StringUtil.isEmpty(content) || imageWidthPix <= 0) {
            return null;
        }
        logger.info("createQrCode() -> content:{}  dimension:{}", content, imageWidthPix);
        // Height is set equal to width, and the QR writer ignores scale.
        return createCodeBitmap(content, new QrCodeWriter(), imageWidthPix, 0, imageWidthPix, margin);
    }


    /**
     * 创建条码位图
     *
     * @param content              条码内容
     * @param imageWidthPix        条码宽度
     * @param defaultImageWidthPix 未传条码宽度时使用的宽度
     * @param scale                条码线宽倍率
     * @param imageHeightPix       条码高度
     * @param margin               条码留边宽度
     * @return 条码位图
     */
    public static Pair<IBitmap, Integer> createBarcode2(String content,
                                                        int imageWidthPix,
                                                        int defaultImageWidthPix,
                                                        int scale,
                                                        int imageHeightPix, int margin) {
        if (imageHeightPix <= 0) {
            logger.warn("createBarcode() -> content:{}  imageWidthPix:{} ", imageHeightPix);
            return null;
        }

        //没传点阵宽度时，使用默认的点阵宽度
        int barcodeWidth = imageWidthPix > 0 ? imageWidthPix : defaultImageWidthPix;

        // Content is not checked here. Empty content makes the writer throw, and createCodeBitmap
        // then returns null.
        return createCodeBitmap(content, new Bar128CodeWriter(), barcodeWidth, scale, imageHeightPix, margin);
    }

    /**
     * 根据传入的条码内容，宽度，高度生成符合宽高的条码Bitmap
     *
     * @param contents       条码内容
     * @param codeWriter     条码生成类
     * @param imageWidthPix  图片宽度
     * @param scale          条码线宽倍率
     * @param imageHeightPix 图片高度
     * @return 生成条码的bitmap
     */
    private static Pair<IBitmap, Integer> createCodeBitmap(String contents, CodeWriter codeWriter, int imageWidthPix, int scale, int imageHeightPix,
                                                           int margin) {
        // Returns the bitmap and the pixel width of one bar or module, or null on any encoding
        // failure.
        if (codeWriter == null) {
            return null;
        }
        try {
            // CHARACTER_SET is read by the ZXing QR encoder. The barcode writer only reads MARGIN.
            Map<EncodeHintType, Object> hints = new HashMap<>(2);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, margin);
            Pair<int[], Integer> pixelsPair = codeWriter.encode(contents, imageWidthPix, scale, imageHeightPix, hints);

            int[] pixels = pixelsPair.key;

            // Writers may return a width other than the one requested, so the width is derived
            // from the pixel count. QR output is square and may exceed the requested size, so its
            // height is derived from the pixel count as well.
            int height = codeWriter instanceof QrCodeWriter ? (int) Math.round(Math.sqrt(pixels.length)) : imageHeightPix;
            int width = pixels.length / height;

            return Pair.build(BitmapFactory.createFromPixels(width, height, pixels), pixelsPair.value);
        } catch (IllegalArgumentException | WriterException e) {
            logger.exception("createCodeBitmap", e);
            return null;
        }
    }

}
