/*
 * Data part of a PicItem reply; converters match the field names against response keys.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.multipart;

import androidx.annotation.Keep;

@Keep
public class PicData {
    public int height;
    public long originalFileSize;
    public int weight;
    public String originalLink;
    public String originalFileName;
    public String fileKey;
}
