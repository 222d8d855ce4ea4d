package com.meituan.android.httpdns;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Utils {

    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "httpdns");
        thread.setDaemon(true);
        return thread;
    });

    private Utils() {
    }

    static void log(String message) {
        android.util.Log.d("HttpDns", message);
    }

    static void logError(Throwable throwable) {
        android.util.Log.w("HttpDns", String.valueOf(throwable));
    }

    static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Whether host is one of the list's hosts or below one of them.
     */
    static boolean matchesHost(String host, List<String> list) {
        return isHostInList(host, list);
    }

    /**
     * True when host equals an entry of the list, or is a sub-domain of one ("a.b.com" is in
     * ["b.com"]). Case is ignored; a null host or list gives false.
     */
    static boolean isHostInList(String host, List<String> list) {
        if (host == null || list == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        for (String entry : list) {
            if (entry == null || entry.isEmpty()) {
                continue;
            }
            String e = entry.toLowerCase(Locale.US);
            if (h.equals(e) || h.endsWith("." + e)) {
                return true;
            }
        }
        return false;
    }
}
