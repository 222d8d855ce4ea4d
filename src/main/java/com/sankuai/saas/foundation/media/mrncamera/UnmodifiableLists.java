/*
 * Copies an array into a read-only list and fails with NullPointerException on the first null
 * element.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UnmodifiableLists {
    public static List fromArray(Object[] array) {
        List list = new ArrayList<>(array.length);
        for (Object object : array) {
            // One null element aborts the whole copy, and no list is returned.
            Objects.requireNonNull(object);
            list.add(object);
        }
        return Collections.unmodifiableList(list);
    }
}
