/*
 * Holds one decoded code: its text, box edges and integer format, with Keep stopping shrinkers
 * from removing or renaming it.
 */
package com.sankuai.saas.foundation.ebar;

import androidx.annotation.Keep;

/**
 * 解析结果
 */
@Keep
public class EBarcodeResult {
    public String result; // 码的结果
    public float left; // 识别到的码的左边界
    public float top; // 识别到的码的上边界
    public float right; // 识别到的码的右边界
    public float bottom; // 识别到的码的下边界

    /*码的格式*/
    public int formatType;

    public int getFormatType() {
        return formatType;
    }
}
