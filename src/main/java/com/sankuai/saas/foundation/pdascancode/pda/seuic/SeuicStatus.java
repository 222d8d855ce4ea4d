/*
 * Integer status codes for scan outcomes: five non-negative values, plus two negative codes,
 * SCAN_KEY and SCAN_TASK_ERROR.
 */
package com.sankuai.saas.foundation.pdascancode.pda.seuic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SeuicStatus {

    int SCAN_SUCCESS = 0;
    int SCAN_TIMEOUT = 1;
    int SCAN_CANCELED = 2;
    int SCAN_ERROR = 3;
    int SCAN_OTHER = 4;
    int SCAN_KEY = -1;
    int SCAN_TASK_ERROR = -2;

}
