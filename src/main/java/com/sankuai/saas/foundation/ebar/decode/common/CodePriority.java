/*
 * IntDef constants that FormatFilterProcessor reads to choose which code family is kept when a
 * frame holds both QR and bar codes.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({CodePriority.ALL_TYPES,
        CodePriority.QR_FIRST,
        CodePriority.BAR_FIRST
})
public @interface CodePriority {

    int ALL_TYPES = 0;
    int QR_FIRST = 1;
    int BAR_FIRST = 2;

}
