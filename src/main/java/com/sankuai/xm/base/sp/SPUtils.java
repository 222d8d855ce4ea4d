/*
 * Copies a string-keyed map into a CIPStorageCenter, choosing the typed setter from each value's
 * runtime class. copyFromPreferences feeds it a snapshot of all entries in a SharedPreferences.
 */
package com.sankuai.xm.base.sp;

import android.content.SharedPreferences;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.log.MLog;

import java.util.Map;
import java.util.Set;

public class SPUtils {
    public static void copyToStorage(Map<String, ?> from, com.meituan.android.cipstorage.CIPStorageCenter storage) {
        // A null or empty map, or a null storage, makes the call a no-op.
        if (from == null || from.isEmpty() || storage == null) {
            return;
        }

        String key;
        Object valueObj;
        for (Map.Entry<String, ?> entry : from.entrySet()) {
            key = entry.getKey();
            valueObj = entry.getValue();
            // Null values are skipped without a write or a log line.
            if (valueObj == null) {
                continue;
            }
            if (valueObj instanceof String) {
                storage.setString(key, (String) valueObj);
            } else if (valueObj instanceof Integer) {
                storage.setInteger(key, (Integer) valueObj);
            } else if (valueObj instanceof Long) {
                storage.setLong(key, (Long) valueObj);
            } else if (valueObj instanceof Float) {
                storage.setFloat(key, (Float) valueObj);
            } else if (valueObj instanceof Double) {
                storage.setDouble(key, (Double) valueObj);
            } else if (valueObj instanceof Boolean) {
                storage.setBoolean(key, (Boolean) valueObj);
            } else if (valueObj instanceof Set) {
                Set<?> set = (Set<?>) valueObj;
                Object first = CollectionUtils.firstElement(set);
                if (first instanceof String) {
                    //noinspection unchecked
                    storage.setStringSet(key, (Set<String>) set);
                }
            }
            // Logs every non-null entry, including the ones the type chain above did not write.
            MLog.log("SPUtils","copyToCIPS::XMCIPS:: key = %s, value = %s", key, String.valueOf(valueObj));
        }
    }

    public static void copyFromPreferences(android.content.SharedPreferences from, com.meituan.android.cipstorage.CIPStorageCenter to) {
        if (to == null || from == null) {
            return;
        }

        // Passes the full getAll snapshot, so any type filtering happens in copyToStorage.
        copyToStorage(from.getAll(), to);
    }
}
