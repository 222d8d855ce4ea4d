/*
 * Source-retained codes for where an image comes from; BYTES works out to 3, so the values are
 * distinct codes rather than flags to combine.
 */
package com.sankuai.saas.foundation.media.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageSourceType {
    /**
     * 未知类型
     */
    int UNKNOWN = 0;
    /**
     * URI类型
     */
    int URI = 1;
    /**
     * 资源类型
     */
    int RESOURCE = 1 << 1;
    /**
     * 字节数组类型
     */
    int BYTES = 1 << 1 | 1;
}
