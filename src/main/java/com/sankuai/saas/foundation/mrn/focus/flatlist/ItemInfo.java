/*
 * Package-private snapshot of one FlatList item's layout bounds, relative to its parent container,
 * plus its stable id; filled by FlatListUtils.createItemInfo.
 */
package com.sankuai.saas.foundation.mrn.focus.flatlist;

import androidx.annotation.NonNull;

public class ItemInfo {
    int top;
    int bottom;
    int left;
    int right;
    int width;
    int height;
    String stableId;

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "top=" + top +
                ", bottom=" + bottom +
                ", key='" + stableId +
                '}';
    }
}
