package com.sankuai.xm.base.db;

import com.sankuai.xm.base.EnvContext;

/** Tells the SDK's DB proxies whether their databases may be opened. */
public class DBManager {
    private static final DBManager INSTANCE = new DBManager();

    /** Hears a data migration of the SDK's databases; set through the IM client's init parameters. */
    public interface IDataMigrateListener {
    }

    public static DBManager getInstance() {
        return INSTANCE;
    }

    /** Ready once the SDK knows its app (the IM client's init gives it). */
    public boolean isReady() {
        return EnvContext.getInstance().getContext() != null;
    }
}
