// Stand-in for the Arbiter SDK's utilities: times named sections and logs their duration while ArbiterHook is in debug mode.
package com.sankuai.meituan.arbiter.hook;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class Utils {

    private static final ThreadLocal<Map<String, Long>> BEGINS = new ThreadLocal<Map<String, Long>>() {
        @Override
        protected Map<String, Long> initialValue() {
            return new HashMap<>();
        }
    };

    private Utils() {
    }

    public static void debugExecTimeBegin(String name) {
        if (ArbiterHook.isDebug()) {
            BEGINS.get().put(name, SystemClock.elapsedRealtime());
        }
    }

    public static void debugExecTimeEnd(String name) {
        if (!ArbiterHook.isDebug()) {
            return;
        }
        Long begin = BEGINS.get().remove(name);
        if (begin != null) {
            DebugLogUtil.d(name + " took " + (SystemClock.elapsedRealtime() - begin) + "ms");
        }
    }
}
