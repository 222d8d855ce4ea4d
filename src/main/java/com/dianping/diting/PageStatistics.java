/*
 * An abstract page-tracking contract with a lazily created singleton. getInstance uses
 * double-checked locking, and the only instance it ever creates is a PageStatisticsImpl.
 */
package com.dianping.diting;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 *
 * @hide
 */
abstract class PageStatistics {
    public static PageStatistics getInstance() {
        if (instance == null) {
            synchronized (PageStatistics.class) {
                if (instance == null) {
                    instance = new PageStatisticsImpl();
                }
            }
        }
        return instance;
    }

    public abstract void onPageStart(@NonNull Context context);

    public abstract void setPageUserInfo(@NonNull Context context, DTUserInfo userinfo);

    public abstract void setPageName(@NonNull Context context, String name);

    public abstract void setAutoPageEnabled(@NonNull Context context, boolean enabled);

    public abstract void pageView(@NonNull Object pageObject, @NonNull String pageName, DTUserInfo userinfo);

    public abstract void onPageEnd(@NonNull Context context);

    public abstract void pageDisappear(@NonNull Object pageObject, String pageName, DTUserInfo userinfo);

    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile PageStatistics instance;
}
