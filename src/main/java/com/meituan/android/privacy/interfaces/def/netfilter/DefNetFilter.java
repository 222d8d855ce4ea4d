/*
 * Supplies the network filter in use: a filter installed through setCustomFilter if there is one,
 * otherwise a shared default whose results put no restriction in place. The default copies the
 * trace id into both result targets and uses the largest int for its interval and timeout.
 */
package com.meituan.android.privacy.interfaces.def.netfilter;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.INetFilter;

public class DefNetFilter implements INetFilter {

    /**
     * Volatile so a filter set on one thread is seen by getFilter on another; while null,
     * getFilter falls back to the default singleton.
     */
    private static volatile INetFilter customFilter = null;

    @Override
    public IFilterResult filter(@NonNull String traceId) {
        DefFilterResult filterResult = new DefFilterResult();
        filterResult.cdn = traceId;
        filterResult.core = traceId;
        filterResult.priority = 100;
        // Integer.MAX_VALUE, 2147483647, is the largest possible interval.
        filterResult.interval = Integer.MAX_VALUE;
        return filterResult;
    }

    @Override
    public long getTimeout(@NonNull String traceId) {
        // The int maximum widens to the long 2147483647, the same value filter uses for its
        // interval.
        return Integer.MAX_VALUE;
    }

    private DefNetFilter() {
    }

    public static void setCustomFilter(@NonNull INetFilter netFilter) {
        customFilter = netFilter;
    }

    @NonNull
    public static INetFilter getFilter() {
        if (customFilter != null) {
            return customFilter;
        }
        // The holder class is initialized only on first access, and the JVM makes that
        // initialization thread-safe, so no lock is needed here.
        return _Inner.instance;
    }

    private static class _Inner {
        static DefNetFilter instance = new DefNetFilter();
    }
}
