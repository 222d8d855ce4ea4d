/*
 * Source-only int constants for the Urovo scanner's output delivery: 0 for broadcast, 1 for focus.
 */
package com.sankuai.saas.foundation.pdascancode.pda.urovo;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        UrovoOutputMode.BROADCAST,
        UrovoOutputMode.FOCUS
})
@Retention(RetentionPolicy.SOURCE)
public @interface UrovoOutputMode {
    int BROADCAST = 0;
    int FOCUS = 1;
}
