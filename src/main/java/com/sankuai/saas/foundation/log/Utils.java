/*
 * Throws IllegalStateException with the given text only in debug mode; otherwise the call does
 * nothing.
 */
package com.sankuai.saas.foundation.log;

import com.sankuai.saas.common.util.SaContext;

public class Utils {
    static void throwErrorOnDebug(String desc) {
        if (SaContext.isDebugMode()) {
            throw new IllegalStateException(desc);
        }
    }
}
