package com.meituan.android.privacy.interfaces.def.netfilter;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.INetFilter;

/**
 * The default filter's result: the target (core) and the url it goes to (cdn), the status
 * (priority) and how long the result holds (interval).
 */
class DefFilterResult implements INetFilter.IFilterResult {
    String cdn;
    String core;
    int priority;
    long interval;

    @Override
    public String getTarget() {
        return core;
    }

    @Override
    public int statusCode() {
        return priority;
    }

    @Override
    public boolean isBlocked() {
        return priority == INetFilter.IStatusCode.STATUS_BLOCKED;
    }

    @Nullable
    @Override
    public String getRedirectUrl() {
        return cdn;
    }

    @Override
    public long getLength() {
        return 0;
    }

    @Nullable
    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public long getElapsed() {
        return 0;
    }
}
