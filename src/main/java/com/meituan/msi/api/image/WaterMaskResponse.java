package com.meituan.msi.api.image;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The watermarked photo: its temporary path as the container names it.
 */
@Keep
@MsiSupport
public class WaterMaskResponse {
    public String tempFilePath;
}
