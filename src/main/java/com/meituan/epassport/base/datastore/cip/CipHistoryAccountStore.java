/*
 * Keeps remembered accounts in the epassport_cip_history_account CIP store, with the caller's key
 * as the store key and the password string as the value. getAll rebuilds HistoryAccountInfo
 * objects from every String entry, while get builds one for any key and gives it an empty password
 * when none is stored. Versions go through EPassportPersistUtil's data version. The upgrade from 0
 * migrates the sp_epassport_history_account preferences file.
 */
package com.meituan.epassport.base.datastore.cip;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.IHistoryAccountStore;

import java.util.HashMap;
import java.util.Map;

public class CipHistoryAccountStore extends BaseCipStore implements IHistoryAccountStore {

    @Override
    @NonNull
    public Map<String, HistoryAccountInfo> getAll() {
        final Map<String, ?> map = storage.getAll();
        // With no entries, a fresh empty mutable map is returned, so the result is never null.
        if (map == null || map.size() == 0) {
            return new HashMap<>(0);
        }

        Map<String, HistoryAccountInfo> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Non-String values are skipped, so this map can hold fewer entries than getSize
            // reports.
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(),
                        new HistoryAccountInfo(entry.getKey(), (String) entry.getValue()));
            }
        }

        return result;
    }

    @Override
    public HistoryAccountInfo get(String key) {
        // An absent key still yields an object, with an empty password, rather than null.
        String password = storage.getString(key, "");
        return new HistoryAccountInfo(key, password);
    }

    CipHistoryAccountStore() {
        super("epassport_cip_history_account");
    }

    @Override
    public void updateHistoryAccount(String key, @NonNull HistoryAccountInfo value) {
        // Same as saving, since setString overwrites any existing entry for the key.
        saveHistoryAccount(key, value);
    }

    @Override
    public int getSize() {
        return storage.getAll().size();
    }

    @Override
    public void remove(String key) {
        storage.remove(key);
    }

    @Override
    public void onUpgrade(int fromVersion, int toVersion) {
        if (fromVersion == 0) {
            migrateFromSp("sp_epassport_history_account");
        }
    }

    @Override
    public void saveHistoryAccount(String key, @NonNull HistoryAccountInfo value) {
        // Only value.getPassword() is written, under the key argument, and get and getAll rebuild
        // the object from that key and password.
        storage.setString(key, value.getPassword());
    }

    @Override
    public int getLatestVersion() {
        return 1;
    }

    @Override
    public int getVersion() {
        return EPassportPersistUtil.getDataVersion();
    }

    @Override
    public void onVersionSet(int version) {
        // Writes the data version, which CipVersionStore keeps under
        // history_account_store_version, the same key getDataVersion reads.
        EPassportPersistUtil.setDataVersion(version);
    }
}
