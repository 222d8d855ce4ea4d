/*
 * Source-only int annotation that limits annotated values to the three state constants, numbered 1
 * to 3. Lint checks these values, and nothing is kept at runtime.
 */
package com.sankuai.saas.foundation.xunfei.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({AIUIState.STATE_IDLE, AIUIState.STATE_READY, AIUIState.STATE_WORKING})
public @interface AIUIState {

    int STATE_IDLE = 1;

    int STATE_READY = 2;

    int STATE_WORKING = 3;
}
