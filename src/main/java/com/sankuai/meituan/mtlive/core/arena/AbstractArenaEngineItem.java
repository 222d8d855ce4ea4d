/*
 * Shared base for arena items: it holds the groupValue that subclass constructors fill, returns a
 * null strategy by default, and has init and release methods that only log.
 */
package com.sankuai.meituan.mtlive.core.arena;

import android.util.Log;

import androidx.annotation.Nullable;

import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;

public abstract class AbstractArenaEngineItem implements IArenaItem {
    private static final String logTag = "AbstractArenaEngineItem";

    /**
     * This stays null until a subclass assigns it. Subclasses compare with
     * constant.equals(groupValue), so a null value simply matches no group.
     */
    protected String groupValue;

    @Override
    @Nullable
    public ABTestStrategy getStrategy() {
        return null;
    }

    @Override
    public void init() {
        Log.d(logTag, "init");
    }

    @Override
    public void release() {
        Log.d(logTag, "release");
    }
}
