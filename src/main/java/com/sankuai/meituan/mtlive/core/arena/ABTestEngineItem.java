/*
 * A/B item for the engine preinit experiment. It reads its group value once from ABTestV2Factory
 * at construction and classifies it against the test and base group constants. getStrategy asks
 * the factory again on each call. MTLiveEngineEx.init reads this item's group value to decide
 * which preload to run.
 */
package com.sankuai.meituan.mtlive.core.arena;

import android.content.Context;

import com.sankuai.meituan.abtestv2.ABTestV2Factory;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.mtlive.core.utils.ExceptionUitl;

public class ABTestEngineItem extends AbstractArenaEngineItem {

    private Context context;

    public ABTestEngineItem(Context context) {
        this.context = context;
        // The group is read only once. If the lookup throws, groupValue stays null, and both
        // isTestGroup and isBaseGroup return false.
        loadGroupValue(context);
    }

    private void loadGroupValue(Context context) {
        try {
            this.groupValue = ABTestV2Factory.getInstance(context).getStrategyKey(ArenaConstants.ABEngineConstants.preinitEngineKey);
        } catch (Exception e) {
            ExceptionUitl.reportThrowable(e);
        }
    }

    @Override
    public ABTestStrategy getStrategy() {
        if (context != null) {
            // The strategy is fetched from the factory on each call and is not cached.
            return ABTestV2Factory.getInstance(context).getStrategy(ArenaConstants.ABEngineConstants.preinitEngineKey);
        }
        return null;
    }

    @Override
    public String getKey() {
        return ArenaConstants.ABEngineConstants.preinitEngineKey;
    }

    @Override
    public boolean isTestGroup() {
        // The preload values that MTLiveEngineEx.init checks, such as
        // "ab_arena_init_test_with_tx", are neither this test group nor the base group, so both
        // predicates are false for them.
        return ArenaConstants.ABEngineConstants.engineTestGroup.equals(groupValue);
    }

    @Override
    public String getGroupValue() {
        return groupValue;
    }

    @Override
    public boolean isBaseGroup() {
        return ArenaConstants.ABEngineConstants.engineBaseGroup.equals(groupValue);
    }
}
