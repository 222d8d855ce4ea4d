/*
 * Reads city values through an InitManager's InfoProvider. A null manager or a null provider both
 * give null, which callers cannot tell apart from a provider that returns null itself.
 */
package com.meituan.sankuai.navisdk.utils;

import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;

/**
 * 用于存放和InitManager相关的静态方法
 */
public class InitManagerUtils {
    public static String getCityId(InitManager manager) {
        if (manager == null) {
            return null;
        }
        InfoProvider infoProvider = manager.getInfoProvider();
        if (infoProvider == null) {
            return null;
        }
        return infoProvider.getCityId();
    }

    public static String getLocateCity(InitManager manager) {
        if (manager == null) {
            return null;
        }
        InfoProvider infoProvider = manager.getInfoProvider();
        if (infoProvider == null) {
            return null;
        }
        return infoProvider.getLocateCity();
    }
}
