/*
 * Helpers that turn number arrays into string sets and join SQL fragments, used to build filter
 * conditions for database queries; each returns an empty set or empty string rather than null when
 * given nothing to work on.
 */
package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class IMDBUtils {
    public static Set<String> intsToStringSet(int... values) {
        Set<String> set = new HashSet<>();
        // A null or empty varargs array yields an empty mutable set, so callers can still add to
        // it.
        if (values != null && values.length > 0) {
            for (int t : values) {
                set.add(t + "");
            }
        }
        return set;
    }

    // 如果其中一个值为-1则认为不作筛选，返回的集合为空
    public static Set<String> shortsToStringSet(short... values) {
        Set<String> set = new HashSet<>();
        if (values != null && values.length > 0) {
            // Each short widens to int, so -1 compares directly; values added before a -1 are
            // discarded too, e.g. (1, -1, 2) gives an empty set.
            for (int t : values) {
                if (t == -1) {
                    set.clear();
                    break;
                }
                set.add(t + "");
            }
        }
        return set;
    }

    public static String joinNonEmpty(String split, SQLParam... sqlParams) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!CollectionUtils.isEmpty(sqlParams)) {
            for (SQLParam sqlParam : sqlParams) {
                if (sqlParam != null) {
                    String str = sqlParam.getSql();
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    // The separator goes only between kept fragments, so ("a", "", "b") joined
                    // with " and " gives "a and b" with no doubled or trailing separator.
                    if (!stringBuilder.toString().isEmpty()) {
                        stringBuilder.append(split);
                    }
                    stringBuilder.append(str);
                }
            }
        }

        return stringBuilder.toString();
    }
}
