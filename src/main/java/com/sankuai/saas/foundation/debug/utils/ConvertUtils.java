/*
 * Maps among stage codes 0 to 3, their positions in STAGE_ARRAY, and labels for display, using
 * Android sparse maps built once in a static block. Codes and positions are currently the same
 * numbers.
 */
package com.sankuai.saas.foundation.debug.utils;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class ConvertUtils {

    /**
     * Names in code order: position 0 is Dev, and 3 is Online.
     */
    public static final String[] STAGE_ARRAY = new String[]{"Dev", "Test", "Stage", "Online"};
    private static final SparseArray<String> STAGE_DESC_MAP;
    private static final SparseIntArray STAGE_INDEX_MAP;

    static {
        STAGE_DESC_MAP = new SparseArray<>();
        STAGE_DESC_MAP.put(0, "Dev开发环境");
        STAGE_DESC_MAP.put(1, "Test测试环境");
        STAGE_DESC_MAP.put(2, "Stage预发布环境");
        STAGE_DESC_MAP.put(3, "Online线上环境");

        STAGE_INDEX_MAP = new SparseIntArray();
        STAGE_INDEX_MAP.put(0, 0);
        STAGE_INDEX_MAP.put(1, 1);
        STAGE_INDEX_MAP.put(2, 2);
        STAGE_INDEX_MAP.put(3, 3);
    }

    public static int getStageByIndex(int index) {
        // Reverse lookup: finds the slot that holds the given position, then returns that slot's
        // key. For example, 2 is held in slot 2, so the result is stage 2.
        return STAGE_INDEX_MAP.keyAt(STAGE_INDEX_MAP.indexOfValue(index));
    }

    public static String getStageDesc(int stage) {
        // SparseArray returns null for any code outside 0 to 3.
        return STAGE_DESC_MAP.get(stage);
    }

    public static int getStageIndex(int stage) {
        // SparseIntArray returns 0 for a missing key, so an unknown code maps to position 0.
        return STAGE_INDEX_MAP.get(stage);
    }
}
