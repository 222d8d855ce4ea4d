/*
 * Holds the one process-wide INavigator, creating a NavigatorInternal lazily on first request and
 * handing it out until destroy. Both paths use double-checked locking on Navigator.class over a
 * volatile field, so threads never see a half-built instance. After destroy, the next getInstance
 * builds a fresh navigator.
 */
package com.meituan.sankuai.navisdk.api.inside;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;

/**
 * 导航实体类
 */
public class Navigator {

    /**
     * 导航实例
     */
    private static volatile INavigator instance;

    /**
     * 获取导航实例
     *
     * @return 导航实例
     */
    @NonNull
    public static INavigator getInstance() {
        // The unlocked check keeps the common path lock-free, and the second check inside the lock
        // stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (Navigator.class) {
                if (instance == null) {
                    instance = new NavigatorInternal();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁导航实例
     */
    public static void destroy() {
        if (instance != null) {
            synchronized (Navigator.class) {
                if (instance != null) {
                    // The field is cleared before destroy runs, so any getInstance that acquires
                    // the lock afterwards gets a new navigator rather than the one being torn
                    // down.
                    INavigator temInstance = instance;
                    instance = null;
                    temInstance.destroy();
                }
            }
        }
    }
}
