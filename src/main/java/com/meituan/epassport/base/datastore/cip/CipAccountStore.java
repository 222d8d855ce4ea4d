/*
 * Persists the current logged-in account in the epassport_cip_account CIP store, one key per
 * field: login, name, contact, masked mobile, account id, token data and the need-change flags.
 * Each getter falls back to an empty string, 0 or false when its key is missing. The access token
 * goes through encryptValue before it is stored and through decryptValue when it is read. The
 * background source list is kept as a JSON array. On the upgrade from version 0 the store copies
 * the account_manager_sp preferences and then deletes that file in the background.
 */
package com.meituan.epassport.base.datastore.cip;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.IAccountStore;
import com.meituan.epassport.base.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CipAccountStore extends BaseCipStore implements IAccountStore {
    /**
     * These are the key names in the CIP store; renaming one orphans any value already saved under
     * the old name.
     */
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_LOGIN = "account_login";
    private static final String KEY_MASK_MOBILE = "account_mask_mobile";
    private static final String KEY_NAME = "account_name";
    private static final String KEY_CONTACT = "account_contact";
    private static final String KEY_BG_SOURCE_LIST = "bg_source_list";
    /**
     * Written only by setAccessToken, which encrypts the value first, so this key holds
     * ciphertext.
     */
    private static final String KEY_TOKEN_ENCRYPT= "account_token_encrypt";
    private static final String KEY_REFRESH_TOKEN= "refresh_token";
    private static final String KEY_EXPIRE_IN= "expire_in";
    private static final String KEY_REFRESH_IN= "refresh_in";
    private static final String KEY_NEED_CHANGE_PASSWORD= "need_change_password";
    private static final String KEY_NEED_CHANGE_LOGIN= "need_change_login";
    private static final String KEY_NEED_CHANGE_NAME= "need_change_name";
    private static final String KEY_NEED_CHANGE_CONTACT= "need_change_contact";
    private static final String KEY_NEED_BIND_MOBILE= "need_bind_mobile";
    private static final String KEY_NEED_CHANGE_REPETITION= "need_change_repetition";
    private static final String KEY_NEED_CHANGE_PASSWORD_REMIND= "need_change_password_remind";

    @Override
    public List<Integer> getBgSources() {
        // A missing key gives the empty string, which skips parsing and leaves the mutable empty
        // ArrayList in place.
        String bgSourceJson = storage.getString(KEY_BG_SOURCE_LIST, "");
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(bgSourceJson)) {
            list = (List<Integer>) GsonUtil.fromJsonType(bgSourceJson, new TypeToken<List<Integer>>() {}.getType());
        }

        // Covers a parse that yields null. This fallback list is immutable, unlike the empty-key
        // case, so callers must not add to the result. For example, a stored "[3,7]" returns [3,
        // 7], while nothing stored returns an empty ArrayList.
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }

    @Override
    public void onUpgrade(int fromVersion, int toVersion) {
        // Only the step from version 0 migrates. getLoginHistory is called, with its result
        // dropped, before migrateFromSp copies account_manager_sp and schedules that file's
        // deletion.
        if (fromVersion == 0) {
            // 迁移
            EPassportPersistUtil.getLoginHistory();
            migrateFromSp("account_manager_sp");
        }
    }

    /**
     * Package-private, so instances come from CipDataStoreFactory, which holds one in a lazy
     * holder; each construction also runs the upgrade check.
     */
    CipAccountStore() {
        super("epassport_cip_account");
    }

    @Override
    public boolean isNeedChangePasswordRemind() {
        return storage.getBoolean(KEY_NEED_CHANGE_PASSWORD_REMIND, false);
    }

    @Override
    public void setNeedChangeContact(boolean needChangeContact) {
        storage.setBoolean(KEY_NEED_CHANGE_CONTACT, needChangeContact);
    }

    @Override
    public void setRefreshIn(int refreshIn) {
        storage.setInteger(KEY_REFRESH_IN, refreshIn);
    }

    @Override
    public boolean isNeedChangeName() {
        return storage.getBoolean(KEY_NEED_CHANGE_NAME, false);
    }

    @Override
    public String getLogin() {
        return storage.getString(KEY_LOGIN, "");
    }

    @Override
    public boolean isNeedChangePassword() {
        return storage.getBoolean(KEY_NEED_CHANGE_PASSWORD, false);
    }

    @Override
    public void setExpireIn(int expireIn) {
        storage.setInteger(KEY_EXPIRE_IN, expireIn);
    }

    @Override
    public void setNeedChangeName(boolean needChangeName) {
        storage.setBoolean(KEY_NEED_CHANGE_NAME, needChangeName);
    }

    @Override
    public String getAccessToken() {
        // Must stay paired with setAccessToken: the stored text is encryptValue output, so reading
        // KEY_TOKEN_ENCRYPT any other way yields ciphertext.
        return decryptValue(storage.getString(KEY_TOKEN_ENCRYPT, ""));
    }

    @Override
    public int getRefreshIn() {
        // Returns 0 both when nothing is stored and when 0 was saved, so callers cannot tell the
        // two apart; getExpireIn and getBizAcctId behave the same.
        return storage.getInteger(KEY_REFRESH_IN, 0);
    }

    @Override
    public boolean isNeedBindMobile() {
        return storage.getBoolean(KEY_NEED_BIND_MOBILE, false);
    }

    @Override
    public void setNeedChangeRepetition(boolean needPasswordRepetition) {
        storage.setBoolean(KEY_NEED_CHANGE_REPETITION, needPasswordRepetition);
    }

    @Override
    public void setBgSources(List<Integer> bgSourceList) {
        // Serialized with GsonUtil, so [3, 7] is stored as "[3,7]", and getBgSources parses it
        // back.
        storage.setString(KEY_BG_SOURCE_LIST, GsonUtil.toJson(bgSourceList));
    }

    @Override
    public boolean isNeedChangeRepetition() {
        return storage.getBoolean(KEY_NEED_CHANGE_REPETITION, false);
    }

    @Override
    public int getBizAcctId() {
        return storage.getInteger(KEY_ACCOUNT_ID, 0);
    }

    @Override
    public void setMaskMobile(String maskMobile) {
        storage.setString(KEY_MASK_MOBILE, maskMobile);
    }

    @Override
    public void setBizAcctId(int bizAcctId) {
        storage.setInteger(KEY_ACCOUNT_ID, bizAcctId);
    }

    @Override
    public void setAccessToken(String accessToken) {
        storage.setString(KEY_TOKEN_ENCRYPT, encryptValue(accessToken));
    }

    @Override
    public void setNeedChangePasswordRemind(boolean needPasswordRemind) {
        storage.setBoolean(KEY_NEED_CHANGE_PASSWORD_REMIND, needPasswordRemind);
    }

    @Override
    public void setLogin(String login) {
        storage.setString(KEY_LOGIN, login);
    }

    @Override
    public int getLatestVersion() {
        // The latest schema version is 1, so the only step onUpgrade handles is moving from 0.
        return 1;
    }

    @Override
    public String getName() {
        return storage.getString(KEY_NAME, "");
    }

    @Override
    public int getVersion() {
        // The version is read through getUserVersion, but onVersionSet writes it through
        // setAppVersion. In CipVersionStore both of those names use the account_store_version key.
        return EPassportPersistUtil.getUserVersion();
    }

    @Override
    public String getContact() {
        return storage.getString(KEY_CONTACT, "");
    }

    @Override
    public void setName(String name) {
        storage.setString(KEY_NAME, name);
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        storage.setString(KEY_REFRESH_TOKEN, refreshToken);
    }

    @Override
    public String getRefreshToken() {
        return storage.getString(KEY_REFRESH_TOKEN, "");
    }

    @Override
    public void setNeedChangePassword(boolean needPassword) {
        storage.setBoolean(KEY_NEED_CHANGE_PASSWORD, needPassword);
    }

    @Override
    public boolean isNeedChangeContact() {
        return storage.getBoolean(KEY_NEED_CHANGE_CONTACT, false);
    }

    @Override
    public void onVersionSet(int version) {
        EPassportPersistUtil.setAppVersion(version);
    }

    @Override
    public void setNeedBindMobile(boolean needMobile) {
        storage.setBoolean(KEY_NEED_BIND_MOBILE, needMobile);
    }

    @Override
    public void setContact(String contact) {
        storage.setString(KEY_CONTACT, contact);
    }

    @Override
    public String getMaskMobile() {
        return storage.getString(KEY_MASK_MOBILE, "");
    }

    @Override
    public boolean isNeedChangeLogin() {
        return storage.getBoolean(KEY_NEED_CHANGE_LOGIN, false);
    }

    @Override
    public int getExpireIn() {
        return storage.getInteger(KEY_EXPIRE_IN, 0);
    }

    @Override
    public void setNeedChangeLogin(boolean needChangeLogin) {
        storage.setBoolean(KEY_NEED_CHANGE_LOGIN, needChangeLogin);
    }
}
