package com.sankuai.xm.base.db;

import com.sankuai.xm.base.EnvContext;

/** Tells the SDK's DB proxies whether their databases may be opened. */
public class DBManager {
    private static final DBManager INSTANCE = new DBManager();

    public static DBManager getInstance() {
        return INSTANCE;
    }

    /** Ready once the SDK knows its app (the IM client's init gives it). */
    public boolean isReady() {
        return EnvContext.getInstance().getContext() != null;
    }
}
