/*
 * Maps identifiers to error codes for lookup, with 100 returned for any identifier that has no
 * entry.
 */
package com.sankuai.xm.monitor.trace.rule;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误状态码，规则
 */
public class ErrorRule extends Rule {

    /**
     * Volatile, so a map swapped in by setErrorCodes is seen by readers on other threads.
     */
    private volatile Map<String, Integer> errorCodes = new HashMap<>();

    public int getErrorCode(String identifier) {
        Integer code = errorCodes.get(identifier);
        if (code == null) {
            return 100;
        }

        return code.intValue();
    }

    public void setErrorCodes(Map<String, Integer> errorCodes) {
        // 判空处理
        if (errorCodes == null) {
            // Null empties the current map in place rather than replacing it, so every lookup then
            // returns 100.
            this.errorCodes.clear();
            return;
        }

        // Stored by reference, not copied, so later changes the caller makes to this map show up
        // in lookups.
        this.errorCodes = errorCodes;
    }
}
