package com.meituan.epassport.base;

import com.meituan.epassport.base.sso.ISSOParams;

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

    /**
     * The SSO agent's app key and app id, read from the installed params on every call. Null
     * before install, like getParams.
     */
    public ISSOParams getSSOParams() {
        final IRequiredParams params = delegate;
        if (params == null) {
            return null;
        }
        return new ISSOParams() {
            @Override
            public String getAppKey() {
                return params.getAppKey();
            }

            @Override
            public int getAppId() {
                return params.getAppId();
            }
        };
    }

    public void setParams(IRequiredParams params) {
        delegate = new RequiredParamsDelegate(params);
    }
}
