// Stand-in for the logging SDK's space bookkeeping: which log types have their own space limit, which spaces are full and since when.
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

    private static final java.util.Map<Integer, Boolean> AVAILABLE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<String, Long> RECORD_TIMES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final long START_TIME = System.currentTimeMillis();

    /**
     * The space a type writes into: its own where it has a space limit, else the common space 99.
     */
    public static int getSpaceType(int type) {
        return isTypeConfigured(type) ? type : 99;
    }

    /**
     * A type's space counts as available until it is marked full.
     */
    public static boolean isAvailable(int type) {
        Boolean available = AVAILABLE.get(type);
        return available == null || available;
    }

    /**
     * Marks a type's space available or full; becoming available starts its use and availability
     * times anew.
     */
    public static void setAvailable(int type, boolean available) {
        Boolean before = AVAILABLE.put(type, available);
        if (available && before != null && !before) {
            long now = System.currentTimeMillis();
            RECORD_TIMES.put("logan_seperate_space_used_time" + getSpaceType(type), now);
            RECORD_TIMES.put("logan_seperate_space_available_time", now);
        }
    }

    /**
     * The time last recorded under the key; the process start when none was.
     */
    public static long getRecordTime(String key) {
        Long time = RECORD_TIMES.get(key);
        return time != null ? time : START_TIME;
    }
}
