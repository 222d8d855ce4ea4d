/*
 * Source-retained int codes for flash light mode: off 0, on 1, auto 2.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlashLightMode {
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int AUTO = 2;
}
