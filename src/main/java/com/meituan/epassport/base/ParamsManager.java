package com.meituan.epassport.base;

public enum  ParamsManager {
    INSTANCE;
    /**
     * Null until setParams runs, so getParams and getUpdater return null before install. Each
     * setParams replaces the delegate and discards earlier updater overrides.
     */
    private RequiredParamsDelegate delegate;

    public IParamsUpdater getUpdater() {
        return delegate;
    }

    public IRequiredParams getParams() {
        return delegate;
    }

    public void setParams(IRequiredParams params) {
        delegate = new RequiredParamsDelegate(params);
    }
}
