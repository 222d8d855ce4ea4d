/*
 * Holds the login history as one JSON string under history_list in the
 * epassport_cip_login_history_account CIP store, without parsing it. Its version is tracked as
 * EPassportPersistUtil's schema version. The upgrade from 0 copies the account_manager_sp
 * preferences into this store.
 */
package com.meituan.epassport.base.datastore.cip;

import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.ILoginHistoryAccountStore;

public class CipLoginHistoryAccountStore extends BaseCipStore implements ILoginHistoryAccountStore {

    private static final String KEY_HISTORY_LIST = "history_list";

    CipLoginHistoryAccountStore() {
        super("epassport_cip_login_history_account");
    }

    @Override
    public void onUpgrade(int fromVersion, int toVersion) {
        if (fromVersion == 0) {
            // 迁移
            CIPStorageSPAdapter.migrateFromSharedPreferences(storage, CIPStorageConfig.DEFAULT, "account_manager_sp");
        }
    }

    @Override
    public int getLatestVersion() {
        return 1;
    }

    @Override
    public int getVersion() {
        return EPassportPersistUtil.getSchemaVersion();
    }

    @Override
    public String getHistoryJson() {
        // Returns the empty string when no history has been saved.
        return storage.getString(KEY_HISTORY_LIST, "");
    }

    @Override
    public void setHistoryJson(String historyJson) {
        storage.setString(KEY_HISTORY_LIST, historyJson);
    }

    @Override
    public void onVersionSet(int version) {
        EPassportPersistUtil.setSchemaVersion(version);
    }
}
