/*
 * Sends a bridge error report under scene knb_bridge with event error, level 2, type 1, the
 * throwable and the given extra value.
 */
package com.sankuai.saas.foundation.knb.module.util;

import com.sankuai.saas.common.util.log.CodeLogger;

public class ReportUtils {
    public static void reportError(String module, Throwable throwable, Object extra) {
        CodeLogger.obtainMessage().setScene("knb_bridge").setModule(module).setEvent("error")
                .putValue("extra", extra).setLevel(2).setType(1).setThrowable(throwable).report();
    }
}
