// Stand-in for the logging SDK's space bookkeeping: which log types have their own space limit.
package com.dianping.networklog.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LoganSpaceState {
    private static final Set<Integer> CONFIGURED = Collections.synchronizedSet(new HashSet<Integer>());

    private LoganSpaceState() {
    }

    public static void init() {
        CONFIGURED.clear();
    }

    public static void markTypeConfigured(int type) {
        CONFIGURED.add(type);
    }

    public static boolean isTypeConfigured(int type) {
        return CONFIGURED.contains(type);
    }
}
