/*
 * Encodes text into a pixel array paired with each module's pixel size; output may differ from the
 * requested size.
 */
package com.sankuai.erp.core.parser.code;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.sankuai.erp.core.bean.Pair;

import java.util.Map;

public interface CodeWriter {

    Pair<int[], Integer> encode(String contents, int width, int scale, int height, Map<EncodeHintType, ?> hints) throws WriterException;

}
