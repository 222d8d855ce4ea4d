/*
 * A/B item for the TCP timeout experiment. It reads its group value once at construction and
 * fetches its strategy from ABTestV2Factory on each getStrategy call. Only one of the five test
 * group constants counts as test here.
 */
package com.sankuai.meituan.mtlive.core.arena;

import android.content.Context;

import com.sankuai.meituan.abtestv2.ABTestV2Factory;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.mtlive.core.utils.ExceptionUitl;

public class ABTestTcpTimeoutItem extends AbstractArenaEngineItem {

    private static final String logTag2 = "ABTestTcpTimeout";
    private final Context context;

    public ABTestTcpTimeoutItem(Context context) {
        this.context = context;
        // If the lookup throws, groupValue stays null, and both predicates return false.
        loadGroupValue(context);
    }

    private void loadGroupValue(Context context) {
        try {
            this.groupValue = ABTestV2Factory.getInstance(context).getStrategyKey(ArenaConstants.AbTimeoutConstants.tcpTimeoutKey);
        } catch (Exception e) {
            ExceptionUitl.reportThrowable(e);
        }
    }

    @Override
    public ABTestStrategy getStrategy() {
        if (context != null) {
            return ABTestV2Factory.getInstance(context).getStrategy(ArenaConstants.AbTimeoutConstants.tcpTimeoutKey);
        }
        return null;
    }

    @Override
    public String getKey() {
        return ArenaConstants.AbTimeoutConstants.tcpTimeoutKey;
    }

    @Override
    public boolean isTestGroup() {
        // Only testGroup1 counts as test. A user in testGroup2 through testGroup5 gets false from
        // both isTestGroup and isBaseGroup.
        return ArenaConstants.AbTimeoutConstants.testGroup1.equals(groupValue);
    }

    @Override
    public String getGroupValue() {
        return groupValue;
    }

    @Override
    public boolean isBaseGroup() {
        // The base group is controlGroup.
        return ArenaConstants.AbTimeoutConstants.controlGroup.equals(groupValue);
    }
}
