/*
 * Keeps static state that is read from any thread: a volatile on/off flag that log checks, and a
 * copy-on-write prefix set that isIgnored scans while other threads may still add to it.
 */
package com.sankuai.meituan.retrofit2;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The network library's request log: off by default; urls starting with an ignored prefix are
 * never logged.
 */
public final class LogUtils {

    /** Receives the downloader's log lines. */
    public interface LogListener {
        void onLog(String str);
    }

    private static final String TAG = "retrofit-mt";
    private static final Set<String> IGNORED_PREFIXES = new CopyOnWriteArraySet<>();
    private static volatile boolean enabled;

    private LogUtils() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void addIgnoredPrefix(String prefix) {
        // Empty prefixes are refused because every url starts with the empty string, which would
        // make isIgnored true for all urls.
        if (prefix != null && !prefix.isEmpty()) {
            IGNORED_PREFIXES.add(prefix);
        }
    }

    public static boolean isIgnored(String url) {
        if (url == null) {
            return false;
        }
        for (String prefix : IGNORED_PREFIXES) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static void log(String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(message));
        }
    }
}
