/*
 * Base class for stores that supplies no-op version hooks and value encryption helpers. With the
 * default getters both versions are 0, so upgradeIfNeeded does nothing until a subclass overrides
 * them.
 */
package com.meituan.epassport.base.datastore;

import android.text.TextUtils;

import com.meituan.epassport.base.utils.AESUtil;

public abstract class BaseDataStore implements IDataStore {

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public int getLatestVersion() {
        return 0;
    }

    @Override
    public void onVersionSet(int currentVersion) {

    }

    @Override
    public void onUpgrade(int oldVersion, int latestVersion) {

    }

    /**
     * 获取版本，在有必要时升级
     */
    protected void upgradeIfNeeded() {
        int version = getVersion();
        int latestVersion = getLatestVersion();
        if (latestVersion > version) {
            // onUpgrade runs before onVersionSet, so if the upgrade throws, the new version is
            // never recorded.
            onUpgrade(version, latestVersion);
            onVersionSet(latestVersion);
        }
    }

    protected String decryptValue(String value) {
        String data = AESUtil.decrypt("YOUR_AES_KEY", value);
        // A null or empty result from AESUtil becomes "", so callers never receive null from this
        // method or from encryptValue.
        return TextUtils.isEmpty(data) ? "" : data;
    }

    protected String encryptValue(String value) {
        String data = AESUtil.encrypt("YOUR_AES_KEY", value);
        return TextUtils.isEmpty(data) ? "" : data;
    }
}
