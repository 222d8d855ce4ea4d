/*
 * Encodes text as a QR code with ZXing and scales the module matrix into a pixel array. encode
 * checks the input, takes the error correction level (default L) and quiet-zone margin from the
 * hints, and also passes the hints to the ZXing encoder. renderMatrix then picks a whole-number
 * module size that fits the requested box and centers the code in it. The scale argument is not
 * used.
 */
package com.sankuai.erp.core.parser.code;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.sankuai.erp.core.bean.Pair;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.Map;

/**
 * 二维码生成类
 */
public class QrCodeWriter implements CodeWriter {

    private static Pair<int[], Integer> renderMatrix(QRCode qrCode, int width, int height, int margin) {

        ByteMatrix qrByteMatrix = qrCode.getMatrix();
        if (qrByteMatrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = qrByteMatrix.getWidth();
        int matrixHeight = qrByteMatrix.getHeight();

        // Sizes in modules include the quiet zone on both sides, and the output box is never
        // smaller than that, so the multiple below is at least 1; a width or height of 0 yields
        // exactly one pixel per module.
        int qrWidth = matrixWidth + (margin << 1);
        int qrHeight = matrixHeight + (margin << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // One multiple for both axes keeps modules square; e.g. a 21-module matrix with margin 2
        // in a 200x200 box gives 200/25 = 8 and padding (200-168)/2 = 16, which covers the quiet
        // zone.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        int yOuput = topPadding;
        for (int inputY = 0; inputY < matrixHeight; inputY++) {
            int xOuput = leftPadding;

            for (int inputX = 0; inputX < matrixWidth; inputX++) {

                if (qrByteMatrix.get(inputX, inputY) == 1) {
                    output.setRegion(xOuput, yOuput, multiple, multiple);
                }
                xOuput += multiple;
            }
            yOuput += multiple;
        }
        output.finish();

        int[] pixels = output.getPixels();
        return Pair.build(pixels, multiple);
    }

    /**
     * 生成二维码图片的像素数组
     *
     * @param contents 二维码文本内容
     * @param width    二维码图片宽度
     * @param height   二维码图片高度
     * @param hints    二维码图片生成配置
     * @return 二维码图片像素数组
     */
    @Override
    public Pair<int[], Integer> encode(String contents,
                                       int width,
                                       int scale,
                                       int height,
                                       Map<EncodeHintType, ?> hints) throws WriterException {

        // Ensure the values in range first
        if (StringUtil.isEmpty(contents)) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint's string form is matched against the enum constant names, so an unknown
                // name throws IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }

}
