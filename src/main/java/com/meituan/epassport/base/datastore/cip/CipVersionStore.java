/*
 * Keeps the version of each other CIP store as an integer in the cip_epassport_version store,
 * returning 0 when unset. 0 is also the fromVersion that the other stores' onUpgrade steps migrate
 * from. This store reports 0 for both its own latest and current version and ignores onVersionSet,
 * so it has no version step of its own. Getter and setter names do not match the key names, and
 * each key is shared by one getter and one setter.
 */
package com.meituan.epassport.base.datastore.cip;

import com.meituan.epassport.base.datastore.IVersionStore;

public class CipVersionStore extends BaseCipStore implements IVersionStore {
    
    private static final String STORE_NAME = "cip_epassport_version";
    /**
     * Read by getUserVersion and written by setAppVersion.
     */
    private static final String KEY_ACCOUNT_STORE_VERSION = "account_store_version";
    /**
     * Read by getSchemaVersion and written by setSchemaVersion.
     */
    private static final String KEY_LOGIN_HISTORY_ACCOUNT_STORE_VERSION = "login_history_account_store_version";
    /**
     * Read by getDataVersion and written by setDataVersion.
     */
    private static final String KEY_HISTORY_ACCOUNT_STORE_VERSION = "history_account_store_version";
    /**
     * Read by getAppVersion and written by setUserVersion.
     */
    private static final String KEY_RELATIVE_ACCOUNT_STORE_VERSION = "relative_account_store_version";
    
    CipVersionStore() {
        super(STORE_NAME);
    }

    @Override
    public int getLatestVersion() {
        // The latest and current versions are equal at 0, which leaves this store with no pending
        // version change.
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void onVersionSet(int version) {
    }

    @Override
    public int getAppVersion() {
        return storage.getInteger(KEY_RELATIVE_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public int getSchemaVersion() {
        return storage.getInteger(KEY_LOGIN_HISTORY_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public void setUserVersion(int version) {
        storage.setInteger(KEY_RELATIVE_ACCOUNT_STORE_VERSION, version);
    }

    @Override
    public void setDataVersion(int version) {
        storage.setInteger(KEY_HISTORY_ACCOUNT_STORE_VERSION, version);
    }

    @Override
    public int getDataVersion() {
        return storage.getInteger(KEY_HISTORY_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public int getUserVersion() {
        return storage.getInteger(KEY_ACCOUNT_STORE_VERSION, 0);
    }

    @Override
    public void setSchemaVersion(int version) {
        storage.setInteger(KEY_LOGIN_HISTORY_ACCOUNT_STORE_VERSION, version);
    }

    @Override
    public void setAppVersion(int version) {
        storage.setInteger(KEY_ACCOUNT_STORE_VERSION, version);
    }
}
