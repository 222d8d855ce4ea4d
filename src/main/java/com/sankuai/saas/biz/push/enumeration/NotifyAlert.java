/*
 * Bit flags meant to be OR-ed together; ALL is 1|2|4 = 7.
 */
package com.sankuai.saas.biz.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NotifyAlert {
    int SOUND = 1;
    int VIBRATE = 2;
    int LIGHT = 4;
    int ALL = SOUND | VIBRATE | LIGHT;
}
