/*
 * Contract for one A/B item. The key registers it with ABAreanTestManager, the group value and
 * predicates describe the assignment, the strategy is optional, and ABAreanTestManager calls init
 * on registration and release on releaseAll.
 */
package com.sankuai.meituan.mtlive.core.arena;

import androidx.annotation.Nullable;

import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;

public interface IArenaItem {

    /**
     * A null key makes registerItem skip the item.
     */
    String getKey();

        boolean isTestGroup();

        String getGroupValue();
        boolean isBaseGroup();

        @Nullable
        ABTestStrategy getStrategy();

        /**
         * registerItem calls init once, before the item becomes findable by key.
         */
        void init();

        void release();
}
