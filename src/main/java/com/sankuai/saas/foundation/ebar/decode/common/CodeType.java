/*
 * IntDef constants for the scan format; FormatFilterProcessor treats only QR and BAR as hard
 * restrictions, and any other value defers to CodePriority.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({CodeType.ALL,
        CodeType.QR,
        CodeType.BAR,
        CodeType.QR_FIRST,
        CodeType.BAR_FIRST,
})
public @interface CodeType {

    int ALL = 0;
    int QR = 1;
    int BAR = 2;
    int QR_FIRST = 3;
    int BAR_FIRST = 4;

}
