package com.meituan.msi.api.image;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.api.image.watermark.WatermarkInfo;

import java.util.List;

/**
 * The page's request to watermark a photo: the photo, the text tiled over it, the rows of
 * icon-and-text items along its bottom, their style and layout.
 */
@Keep
@MsiSupport
public class WaterMaskParam {
    /** The photo's path as the container names it. */
    public String src;
    /** Text tiled across the whole photo. */
    public String watermarkText;
    public List<WatermarkInfo> watermarkInfoArray;
    /** "dark" for white items on a dark band, else black items on a light band. */
    public String style;
    /** Items per row. */
    public int spanCount;
    /** Blur the photo behind the items' band. */
    public boolean blurMode;
}
