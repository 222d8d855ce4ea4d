/*
 * Source-retained int codes for camera output aspect ratios: 16:9 is 0, 4:3 is 1 and 1:1 is 2.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CameraOutputAspect {
    /**
     * 16:9
     */
    public static final int ASPECT_16_9 = 0;
    /**
     * 4:3
     */
    public static final int ASPECT_4_3 = 1;
    /**
     * 1:1
     */
    public static final int ASPECT_1_1 = 2;
}
