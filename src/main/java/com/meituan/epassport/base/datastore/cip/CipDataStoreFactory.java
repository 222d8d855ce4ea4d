/*
 * A single enum instance that hands out one CIP-backed store of each kind. Each store lives in its
 * own holder class, so it is built only when its getter is first called, and class initialization
 * makes that creation happen once even across threads. Each store's constructor runs
 * upgradeIfNeeded, so the first getter call for a kind is also the point where that store's legacy
 * data migration happens.
 */
package com.meituan.epassport.base.datastore.cip;

import com.meituan.epassport.base.datastore.IAccountStore;
import com.meituan.epassport.base.datastore.IDataStoreFactory;
import com.meituan.epassport.base.datastore.IHistoryAccountStore;
import com.meituan.epassport.base.datastore.ILoginHistoryAccountStore;
import com.meituan.epassport.base.datastore.IRelatedAccountStore;
import com.meituan.epassport.base.datastore.IVersionStore;

public enum CipDataStoreFactory implements IDataStoreFactory {
    /**
     * The enum constant gives a single factory instance that the JVM guarantees.
     */
    INSTANCE;

    private static class VersionStoreHolder {
        /**
         * Initialized when VersionStoreHolder is first touched, that is on the first
         * getVersionStore call; each other holder follows the same rule with its own getter.
         */
        static IVersionStore store = new CipVersionStore();
    }

    @Override
    public IVersionStore getVersionStore() {
        return CipDataStoreFactory.VersionStoreHolder.store;
    }

    private static class RelatedAccountStoreHolder {
        static IRelatedAccountStore store = new CipRelatedAccountStore();
    }

    @Override
    public IRelatedAccountStore getRelatedAccountStore() {
        return RelatedAccountStoreHolder.store;
    }

    private static class HistoryAccountStoreHolder {
        static IHistoryAccountStore store = new CipHistoryAccountStore();
    }

    @Override
    public IHistoryAccountStore getHistoryAccountStore() {
        return HistoryAccountStoreHolder.store;
    }

    private static class LoginHistoryAccountStoreHolder {
        static ILoginHistoryAccountStore store = new CipLoginHistoryAccountStore();
    }

    @Override
    public ILoginHistoryAccountStore getLoginHistoryAccountStore() {
        return LoginHistoryAccountStoreHolder.store;
    }

    private static class AccountStoreHolder {
        static IAccountStore store = new CipAccountStore();
    }

    @Override
    public IAccountStore getAccountStore() {
        return AccountStoreHolder.store;
    }
}
