/*
 * Supplies one shared DaoSession opened over the writable meituan.db database.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.model.DaoOpenHelper;
import com.sankuai.meituan.model.dao.DaoMaster;
import com.sankuai.meituan.model.dao.DaoSession;

public class DaoSessionSingleton {
    private static final LazySingletonProvider<DaoSession> daoSessionProvider
            = new LazySingletonProvider<DaoSession>() {
        @Override
        protected DaoSession createInstance() {
            // The database is opened inside createInstance, so it is only touched when a session
            // is first requested, and ContextSingleton must already hold a context by then.
            DaoSession session = new DaoMaster(
                    new DaoOpenHelper(ContextSingleton.getContext(), "meituan.db",
                            null).getWritableDatabase()).newSession();
            return session;
        }
    };


    public static DaoSession getDaoSession() {
        return daoSessionProvider.get();
    }
}
