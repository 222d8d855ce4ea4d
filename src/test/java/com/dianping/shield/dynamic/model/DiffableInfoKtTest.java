/*
 * Calls DiffableInfoKt.computeDiff with a lookup from key to an existing diff and a factory for
 * new diffs, and records what each test diff was asked to compute. One case checks that an info
 * with a key reuses the diff the lookup returns and passes along the suggested width. The other
 * checks that an info with a null key creates a new diff without ever calling the lookup.
 */
package com.dianping.shield.dynamic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dianping.shield.dynamic.agent.node.ComputeUnit;
import com.dianping.shield.dynamic.agent.node.DynamicDiff;

import org.junit.Test;

import java.util.ArrayList;

public class DiffableInfoKtTest {

    static class Info implements DiffableInfo {
        String key;

        Info(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public void setKey(String key) {
            this.key = key;
        }
    }

    static class Diff implements DynamicDiff<Info> {
        /**
         * These hold the last arguments compute() received, so the tests can check which diff ran
         * and with what.
         */
        DiffableInfo computed;
        Integer width;

        @Override
        public void compute(DiffableInfo newInfo, ArrayList<ComputeUnit> diffResult, Integer suggestWidth, Integer suggestHeight) {
            computed = newInfo;
            width = suggestWidth;
        }
    }

    /** A keyed info reuses the diff found for its key; the found diff computes it. */
    @Test
    public void keyedInfoReusesMappedDiff() {
        Info info = new Info("cell-1");
        Diff mapped = new Diff();
        Diff created = new Diff();
        // The arguments are the info, an empty result list, the lookup by key, the factory, a
        // suggested width of 320 and a null height.
        DynamicDiff<Info> result = DiffableInfoKt.computeDiff(info, new ArrayList<>(),
                key -> "cell-1".equals(key) ? mapped : null, i -> created, 320, null);
        assertSame(mapped, result);
        assertSame(info, mapped.computed);
        assertEquals(Integer.valueOf(320), mapped.width);
        // The factory's diff stays untouched, so no new diff was made for a key that was found.
        assertEquals(null, created.computed);
    }

    /** Without a key the mapping is never asked and a new diff computes the info. */
    @Test
    public void unkeyedInfoGetsNewDiff() {
        Info info = new Info(null);
        Diff created = new Diff();
        DynamicDiff<Info> result = DiffableInfoKt.computeDiff(info, new ArrayList<>(),
                key -> { throw new AssertionError("mapping asked for " + key); }, i -> created, null, null);
        assertSame(created, result);
        assertSame(info, created.computed);
    }
}
