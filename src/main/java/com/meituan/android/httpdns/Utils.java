package com.meituan.android.httpdns;

import java.util.List;
import java.util.Locale;

final class Utils {

    private Utils() {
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
