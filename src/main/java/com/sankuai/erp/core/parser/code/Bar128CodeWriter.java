/*
 * Encodes text as a Code 128 barcode and renders it at the requested height: encode checks the
 * input, reads a quiet-zone margin (in modules) from the hints and gets the module pattern from
 * ZXing. renderMatrix then picks a line width and paints each dark module as a full-height column,
 * returning the pixels paired with that line width.
 */
package com.sankuai.erp.core.parser.code;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.oned.Code128Writer;
import com.sankuai.erp.core.bean.Pair;
import com.sankuai.erp.core.utils.StringUtil;

import java.util.Map;

public class Bar128CodeWriter implements CodeWriter {

    /**
     * Upper bound in pixels for one module's line width, applied in both sizing branches.
     */
    private static final int MAX_BAR_SCALE = 8;

    /**
     * 根据编码好的条码数据生成点阵
     *
     * @param code        对应于条码image bits
     * @param imageWidth  点阵的宽度
     * @param scale       条码线条的缩放倍率，小于等于0时自动计算
     * @param imageHeight 条码的高度
     * @param margin      留边宽度,以线宽为单位
     * @return 点阵像素和线宽
     */
    private Pair<int[], Integer> renderMatrix(boolean[] code, int imageWidth, int scale, int imageHeight, int margin) {
        //点阵内容,计算出来的线条个数
        int inputWidth = code.length;
        //线宽
        int lineWidth = 1;
        // A given scale is kept only if scale*(modules+margin) fits imageWidth; e.g. scale 3, 100
        // modules, margin 10 and imageWidth 300 give 330 > 300, so the width drops to 300/110 = 2,
        // never below 1.
        if (scale > 0) {
            lineWidth = Math.min(MAX_BAR_SCALE, scale);
            //宽度不够时缩小线宽
            if (scale * (inputWidth + margin) > imageWidth) {
                lineWidth = Math.min(MAX_BAR_SCALE, Math.max(1, imageWidth / (inputWidth + margin)));
            }
        } else {
            //要求0个宽度，由引擎计算，使得尽可能的填充满
            lineWidth = Math.max(1, Math.max(imageWidth, inputWidth + margin) / (inputWidth + margin));
            //加个上限
            lineWidth = Math.min(lineWidth, MAX_BAR_SCALE);
        }
        int outputWidth = (inputWidth + margin) * lineWidth;
        int outputHeight = Math.max(1, imageHeight);
        // The margin is split evenly around the bars: width 2 and margin 10 give a 220-pixel row
        // with bars starting at (220-200)/2 = 10.
        int leftStart = (outputWidth - inputWidth * lineWidth) / 2;
        int topStart = 0;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int x1 = leftStart;
        for (int inputX = 0; inputX < inputWidth; inputX++) {
            if (code[inputX]) {
                output.setRegion(x1, topStart, lineWidth, outputHeight);
            }
            x1 += lineWidth;
        }
        output.finish();
        return Pair.build(output.getPixels(), lineWidth);
    }

    @Override
    public Pair<int[], Integer> encode(String contents, int width, int scale, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (StringUtil.isEmpty(contents)) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }

        int margin = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A margin whose string form is not an integer throws NumberFormatException, which
                // is an IllegalArgumentException.
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        Code128Writer encode128W = new Code128Writer();

        boolean[] code = encode128W.encode(contents);
        return renderMatrix(code, width, scale, height, margin);
    }

}
