/*
 * Carries the app ID and union ID given at construction to the log report switcher through its
 * IInitParameter interface.
 */
package com.dianping.monitor;

import com.dianping.logreportswitcher.IInitParameter;

/**
 * 主要是传递appid/unionId等参数
 */
public class CatIInitParameter implements IInitParameter {
    private String appId;
    private String unionId;

    public CatIInitParameter(String appId, String unionId) {
        this.appId = appId;
        this.unionId = unionId;
    }

    /**
     * Always reports non-debug, whatever values were passed in.
     */
    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getUnionId() {
        return unionId;
    }
}
