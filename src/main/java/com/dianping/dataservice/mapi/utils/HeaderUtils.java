/*
 * Puts a header into a map, doing nothing for a null map and replacing an existing key only when
 * override is true.
 */
package com.dianping.dataservice.mapi.utils;

import java.util.HashMap;

public class HeaderUtils {

    public static void putHeader(HashMap<String, String> headers, String key, String value, boolean override) {

        if (headers == null) {

            return;
        }

        if (override || !headers.containsKey(key)) {

            headers.put(key, value);
        }
    }
}
