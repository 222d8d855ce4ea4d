package com.meituan.android.yoda.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The ways a verification may be passed, from the page data's "verifyGroups": each group is a
 * list of verify types (4 SMS code, 40 voice code, ...) that together pass it, e.g. [[4], [40]].
 */
public final class VerifyGroups {
    private final List<List<Integer>> groups;

    private VerifyGroups(List<List<Integer>> groups) {
        this.groups = groups;
    }

    public static VerifyGroups from(Map<String, Object> data) {
        List<List<Integer>> groups = new ArrayList<>();
        Object raw = data == null ? null : data.get("verifyGroups");
        if (raw instanceof List) {
            for (Object group : (List<?>) raw) {
                List<Integer> factors = new ArrayList<>();
                if (group instanceof List) {
                    for (Object factor : (List<?>) group) {
                        if (factor instanceof Number) {
                            factors.add(((Number) factor).intValue());
                        }
                    }
                }
                groups.add(factors);
            }
        }
        return new VerifyGroups(groups);
    }

    public int size() {
        return groups.size();
    }

    /** The types of group index, or none when there is no such group. */
    public List<Integer> get(int index) {
        return index >= 0 && index < groups.size() ? groups.get(index) : Collections.emptyList();
    }

    /** The index of the group made of exactly these types, -1 when there is none. */
    public int indexOfGroup(List<Integer> factors) {
        return groups.indexOf(factors);
    }
}
