/*
 * String constants for the end character the scanner appends to a code. initSetting sends NONE by
 * default and restoreSetting sends ENTER.
 */
package com.sankuai.saas.foundation.pdascancode.pda.seuic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SeuicEndChar {
    String NONE = "NONE";
    String ENTER = "ENTER";
    String TAB = "TAB";
    String SPACE = "SPACE";
}
