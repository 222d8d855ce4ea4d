/*
 * String constants for how the scanner delivers results. initSetting defaults to BROADCAST so the
 * receiver gets codes; restoreSetting defaults to FOCUS.
 */
package com.sankuai.saas.foundation.pdascancode.pda.seuic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SeuicResultSendMode {
    String FOCUS = "FOCUS";
    String BROADCAST = "BROADCAST";
    String EMUKEY = "EMUKEY";
    String CLIPBOARD = "CLIPBOARD";

}
