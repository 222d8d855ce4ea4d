/*
 * Stores related accounts in the epassport_cip_related_account CIP store, each one as a Gson JSON
 * User under the caller's key. Token models are converted to User with AccountUtils before saving,
 * so both write paths produce the format that get and getAll parse. The version is read as
 * EPassportPersistUtil's app version and written as its user version. The upgrade from 0 migrates
 * the sp_epassport_related_account preferences file.
 */
package com.meituan.epassport.base.datastore.cip;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.IRelatedAccountStore;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.AccountUtils;
import com.meituan.epassport.base.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class CipRelatedAccountStore extends BaseCipStore implements IRelatedAccountStore {
    @Override
    @NonNull
    public Map<String, User> getAll() {
        final Map<String, ?> map = storage.getAll();
        if (map == null || map.size() == 0) {
            return new HashMap<>(0);
        }

        Map<String, User> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Only String values are parsed. Entries that are not Strings, or that parse to null,
            // are left out, so getSize can exceed the size of this map.
            if (entry.getValue() instanceof String) {
                User user = GsonUtil.fromJson((String)entry.getValue(), User.class);
                if (user != null) {
                    result.put(entry.getKey(), user);
                }
            }
        }

        return result;
    }

    CipRelatedAccountStore() {
        super("epassport_cip_related_account");
    }

    @Override
    public void updateTokenModel(String key, @NonNull TokenBaseModel value) {
        // Updating and saving do the same thing: setString replaces whatever is stored under the
        // key.
        saveTokenModel(key, value);
    }

    @Override
    public void saveTokenModel(String key, @NonNull TokenBaseModel value) {
        // Converted to User first, so the stored JSON matches what saveUser writes and what get
        // reads.
        storage.setString(key, GsonUtil.toJson(AccountUtils.convertToUser(value)));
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
            migrateFromSp("sp_epassport_related_account");
        }
    }

    @Override
    public User get(String key) {
        return GsonUtil.fromJson(storage.getString(key, ""), User.class);
    }

    @Override
    public void insertUser(String key, @NonNull User value) {
        saveUser(key, value);
    }

    @Override
    public void saveUser(String key, @NonNull User value) {
        storage.setString(key, GsonUtil.toJson(value));
    }

    @Override
    public int getLatestVersion() {
        return 1;
    }

    @Override
    public int getVersion() {
        // Reads getAppVersion, while onVersionSet writes setUserVersion. In CipVersionStore both
        // names use the relative_account_store_version key.
        return EPassportPersistUtil.getAppVersion();
    }

    @Override
    public void onVersionSet(int version) {
        EPassportPersistUtil.setUserVersion(version);
    }
}
