/*
 * Marks int values as run modes; flag=true lets DEBUG (bit 1) and RELEASE (bit 2) be combined with
 * bitwise OR.
 */
package com.sankuai.saas.foundation.common.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef(flag = true, value = {
        RunMode.DEBUG,
        RunMode.RELEASE
})
public @interface RunMode {
    int DEBUG = 1;
    int RELEASE = 2;
}
