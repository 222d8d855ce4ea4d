package com.sankuai.xm.login;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.init.BaseInit;

/**
 * The root the SDK's modules are set up under: the Android side, whose application context the
 * host puts into EnvContext before any module is set up.
 */
public class AndroidBaseInit extends BaseInit {
    private static final AndroidBaseInit INSTANCE = new AndroidBaseInit();

    public static AndroidBaseInit getInstance() {
        return INSTANCE;
    }

    private AndroidBaseInit() {
        super(0, null);
    }

    @Override
    protected void onInit(EnvContext envContext) {
        if (envContext.getContext() == null) {
            throw new IllegalStateException("EnvContext has no context");
        }
    }
}
