package com.meituan.msi.api.image.watermark;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

/**
 * One item of the watermark band: an icon (base64 image data or a file path) and its text.
 */
@Keep
@MsiSupport
public class WatermarkInfo {
    public String icon;
    public String desc;
}
