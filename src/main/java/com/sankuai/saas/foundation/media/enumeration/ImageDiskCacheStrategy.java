/*
 * Source-retained annotation holding disk cache strategy codes used as bit flags: SOURCE is 1,
 * RESULT is 2, and ALL is their union, 3.
 */
package com.sankuai.saas.foundation.media.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageDiskCacheStrategy {

    /**
     * 不允许写入硬盘缓存
     */
    int NONE = 0;

    /**
     * 只缓存源文件
     */
    int SOURCE = 1;

    /**
     * 只缓存最终转换的图片
     */
    int RESULT = 1 << 1;

    /**
     * 都缓存
     */
    int ALL = 1 | (1 << 1);
}
