/*
 * Builds a read-only two-element list that rejects null elements.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import java.util.List;

public final class ImmutableLists {
    public static List of(Object first, Object second) {
        return UnmodifiableLists.fromArray(new Object[]{first, second});
    }
}
