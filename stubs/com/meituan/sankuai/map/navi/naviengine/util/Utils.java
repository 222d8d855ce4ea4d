// Stand-in for the navigation engine's helper utilities (naviengine util): parses "k=v&k2=v2" request parameters.
package com.meituan.sankuai.map.navi.naviengine.util;

import java.util.HashMap;

public class Utils {
    public static HashMap<String, Object> toKvParams(String params) {
        HashMap<String, Object> kv = new HashMap<>();
        if (params == null || params.isEmpty()) {
            return kv;
        }
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) {
                kv.put(pair, "");
            } else {
                kv.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return kv;
    }
}
