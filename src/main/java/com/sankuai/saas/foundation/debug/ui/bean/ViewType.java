/*
 * Integer codes for the row kinds. The IntDef lets lint check annotated values, and source
 * retention means the annotation itself is dropped at compile time.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ViewType.GROUP_TITLE, ViewType.TEXT, ViewType.SWITCH, ViewType.INPUT, ViewType.DIVIDER})
@Retention(RetentionPolicy.SOURCE)
public @interface ViewType {
    int GROUP_TITLE = 0;
    int TEXT = 1;
    int SWITCH = 2;
    int INPUT = 3;
    int DIVIDER = 99;
}
