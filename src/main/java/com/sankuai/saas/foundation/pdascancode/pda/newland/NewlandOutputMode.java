/*
 * Source-only annotation grouping the scanner output-mode values 1, 2 and 3.
 */
package com.sankuai.saas.foundation.pdascancode.pda.newland;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NewlandOutputMode {
    int FOCUS = 1;
    int EMUKEY = 2;
    int BROADCAST = 3;
}
