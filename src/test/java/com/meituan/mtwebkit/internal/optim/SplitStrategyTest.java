/*
 * The first test writes a JSON array of strategies straight into the preferences the manager reads
 * and then asks by kernel; the second calls the message channel and the start-state query with no
 * engine loaded.
 */
package com.meituan.mtwebkit.internal.optim;

import android.app.Application;
import android.content.Context;

import com.meituan.mtwebkit.internal.channel.MTWebViewMessageChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The engine's step-by-step start takes the first valid split strategy kept for its kernel; a
 * strategy whose task counts do not add up to its total is skipped. Without the bundled engine,
 * the engine's features are unsupported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplitStrategyTest {

    @Test
    public void theFirstValidStrategyOfTheKernelIsTaken() {
        // The first kernel-7 entry has tasks 2+1 = 3 against a total of 4, so it is skipped; the
        // kernel-8 entry belongs to another kernel; the third adds 2+1+1 = 4, matching its total,
        // and is the one returned.
        RuntimeEnvironment.getApplication().getSharedPreferences("mtwebview_config", Context.MODE_PRIVATE).edit()
                .putString("split_strategy_config", "["
                        + "{\"kernel\":\"7\",\"total\":4,\"runTaskNum\":2,\"taskArray\":[2,1],\"strategyName\":\"short\"},"
                        + "{\"kernel\":\"8\",\"total\":4,\"runTaskNum\":3,\"taskArray\":[2,1,1],\"strategyName\":\"other\"},"
                        + "{\"kernel\":\"7\",\"total\":4,\"runTaskNum\":3,\"taskArray\":[2,1,1],\"strategyName\":\"three\"}]")
                .commit();

        // commit() writes synchronously, so the array is already stored when the manager reads it
        // here.
        SplitStrategy strategy = MTWebViewSplitStrategyManager.getSplitStrategyForKernel("7");

        assertEquals("three", strategy.strategyName);
        assertArrayEquals(new int[]{2, 1, 1}, strategy.taskArray);
        // A kernel with no entry gets null rather than a default strategy.
        assertNull(MTWebViewSplitStrategyManager.getSplitStrategyForKernel("9"));
    }

    @Test
    public void withoutTheBundledEngineItsChannelIsUnsupported() {
        // Without the engine, sendCommand returns 5 and the start state stays -1; the test pins
        // both values.
        assertEquals(5, MTWebViewMessageChannelManager.sendCommand("netTraffic", "begin", null));
        assertEquals(-1, StartChromiumStepByStep.getStartChromiumState());
    }
}
