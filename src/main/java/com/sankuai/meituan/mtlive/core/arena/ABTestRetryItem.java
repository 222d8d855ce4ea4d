/*
 * A/B item for the retry experiment. It reads its group value once from ABTestV2Factory when
 * constructed, treats "retry_1_0" as the test group and "retry_3_2" as the base group, and fetches
 * its strategy live on each getStrategy call.
 */
package com.sankuai.meituan.mtlive.core.arena;

import android.content.Context;

import com.sankuai.meituan.abtestv2.ABTestV2Factory;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.mtlive.core.utils.ExceptionUitl;

public class ABTestRetryItem extends AbstractArenaEngineItem {

    private final Context context;

    public ABTestRetryItem(Context context) {
        this.context = context;
        // If the lookup throws, groupValue stays null, so the item counts as neither test nor base
        // group.
        loadGroupValue(context);
    }

    private void loadGroupValue(Context context) {
        try {
            this.groupValue = ABTestV2Factory.getInstance(context).getStrategyKey(ArenaConstants.AbRetryConstants.retryKey);
        } catch (Exception e) {
            ExceptionUitl.reportThrowable(e);
        }
    }

    @Override
    public ABTestStrategy getStrategy() {
        // A null context returns null without calling the factory.
        if (context != null) {
            return ABTestV2Factory.getInstance(context).getStrategy(ArenaConstants.AbRetryConstants.retryKey);
        }
        return null;
    }

    @Override
    public String getKey() {
        return ArenaConstants.AbRetryConstants.retryKey;
    }

    @Override
    public boolean isTestGroup() {
        return ArenaConstants.AbRetryConstants.retryGroupOneZero.equals(groupValue);
    }

    @Override
    public String getGroupValue() {
        return groupValue;
    }

    @Override
    public boolean isBaseGroup() {
        return ArenaConstants.AbRetryConstants.retryGroupThreeTwo.equals(groupValue);
    }
}
