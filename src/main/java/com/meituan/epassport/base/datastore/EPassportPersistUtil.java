/*
 * Static facade over the persistent stores: the logged-in account, related accounts, saved history
 * accounts, the recent-login list and version numbers, all reached through one IDataStoreFactory.
 * saveUserInfo and saveTokenBaseModel copy fields from a User or TokenBaseModel into the
 * IAccountStore setters and flush once at the end. The readers build fresh model objects from the
 * same getters. The recent-login list is stored as a JSON string array, newest first, with at most
 * five entries. replaceUser moves the current user into the related-account store before the new
 * user overwrites the single account record.
 */
package com.meituan.epassport.base.datastore;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.base.datastore.cip.CipDataStoreFactory;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 登录模块持久化信息工具类, 本地配置文件。
 */
public class EPassportPersistUtil {

    /**
     * Fixed to the CIP-backed factory. This class has no setter for it, so every method here uses
     * this factory.
     */
    private static IDataStoreFactory storeFactory = CipDataStoreFactory.INSTANCE;

    /**
     * The version getters and setters only forward to the version store, and none of them triggers
     * an upgrade.
     */
    public static int getUserVersion() {
        return storeFactory.getVersionStore().getUserVersion();
    }

    public static void setUserVersion(int userVersion) {
        storeFactory.getVersionStore().setUserVersion(userVersion);
    }

    public static int getAppVersion() {
        return storeFactory.getVersionStore().getAppVersion();
    }

    public static void setAppVersion(int appVersion) {
        storeFactory.getVersionStore().setAppVersion(appVersion);
    }

    public static int getDataVersion() {
        return storeFactory.getVersionStore().getDataVersion();
    }

    public static void setDataVersion(int dataVersion) {
        storeFactory.getVersionStore().setDataVersion(dataVersion);
    }

    public static int getSchemaVersion() {
        return storeFactory.getVersionStore().getSchemaVersion();
    }

    public static void setSchemaVersion(int schemaVersion) {
        storeFactory.getVersionStore().setSchemaVersion(schemaVersion);
    }

    /**
     * A null user is ignored. All account fields are written before a single flush, and the
     * recent-login list, which lives in a separate store, is updated after that flush.
     */
    public static void saveUserInfo(User user) {
        if (user == null) {
            return;
        }

        IAccountStore store = storeFactory.getAccountStore();
        // 刷新用户信息，可以没有关联账号
        store.setBizAcctId(user.getBizAcctId());
        store.setLogin(user.getLogin());
        store.setMaskMobile(user.getMaskMobile());
        store.setName(user.getName());
        store.setContact(user.getContact());
        store.setBgSources(user.getBgSources());
        // 刷新 token
        store.setAccessToken(user.getAccessToken());
        store.setRefreshToken(user.getRefreshToken());
        store.setExpireIn(user.getExpireIn());
        store.setRefreshIn(user.getRefreshIn());
        // Per IDataStore, writes can be held back until flush, so without this call the setters
        // above may not reach storage.
        store.flush();

        // An empty login is skipped inside saveLoginAccountToHistory.
        saveLoginAccountToHistory(user.getLogin());
    }

    /**
     * Each of the three parts is optional, and a null part leaves that group of stored fields
     * unchanged. For example, a model with only an access token updates the four token fields but
     * keeps the stored login and name.
     */
    public static void saveTokenBaseModel(TokenBaseModel tokenBaseModel) {
        if (tokenBaseModel == null) {
            return;
        }
        IAccountStore store = storeFactory.getAccountStore();

        AccountInfo accountInfo = tokenBaseModel.getBizAcct();
        if (accountInfo != null) {
            store.setBizAcctId(accountInfo.getId());
            store.setLogin(accountInfo.getLogin());
            store.setMaskMobile(accountInfo.getMaskMobile());
            store.setName(accountInfo.getName());
            store.setContact(accountInfo.getContact());
            store.setBgSources(accountInfo.getBgSources());
            // This updates the login-history store, which is separate from the account store, so
            // it does not wait for the flush below.
            saveLoginAccountToHistory(accountInfo.getLogin());
        }

        AccessToken accessToken = tokenBaseModel.getAccessToken();
        if (accessToken != null) {
            store.setAccessToken(accessToken.getAccessToken());
            store.setRefreshToken(accessToken.getRefreshToken());
            store.setExpireIn(accessToken.getExpireIn());
            store.setRefreshIn(accessToken.getRefreshIn());
        }

        NeedChangeModel needChangeModel = tokenBaseModel.getNeedChange();

        // The need-change flags are written only when the model carries them. Otherwise the
        // earlier flags stay stored.
        if (needChangeModel != null) {
            store.setNeedChangePassword(needChangeModel.isNeedChangePassword());
            store.setNeedChangeLogin(needChangeModel.isNeedChangeLogin());
            store.setNeedChangeName(needChangeModel.isNeedChangeName());
            store.setNeedChangeContact(needChangeModel.isNeedChangeContact());
            store.setNeedBindMobile(needChangeModel.isNeedBindMobile());
            store.setNeedChangeRepetition(needChangeModel.isNeedChangeRepetition());
            store.setNeedChangePasswordRemind(needChangeModel.isNeedChangePasswordRemind());
        }
        store.flush();
    }

    public static void saveHistoryAccount(String bgSource, String loginInfo) {
        HistoryAccountInfo info = new HistoryAccountInfo(bgSource, loginInfo);
        storeFactory.getHistoryAccountStore().saveHistoryAccount(bgSource, info);
    }

    public static void removeHistoryAccount(String loginInfo) {
        storeFactory.getHistoryAccountStore().remove(loginInfo);
    }

    public static void clearHistoryStore() {
        storeFactory.getHistoryAccountStore().clear();
    }

    /**
     * accessTokenModel must be non-null, because it is dereferenced without a check.
     */
    public static void saveAccessToken(AccessToken accessTokenModel) {
        IAccountStore store = storeFactory.getAccountStore();
        store.setAccessToken(accessTokenModel.getAccessToken());
        store.setRefreshToken(accessTokenModel.getRefreshToken());
        store.setExpireIn(accessTokenModel.getExpireIn());
        store.setRefreshIn(accessTokenModel.getRefreshIn());
    }

    public static List<String> getHistoryAccountNames() {
        // The keys are copied into a new ArrayList, so the caller can change the result without
        // touching the store's map. The order follows the map's key set.
        List<String> list = new ArrayList<>(storeFactory.getHistoryAccountStore().getAll().keySet());
        return list;
    }

    public static HistoryAccountInfo getHistoryAccount(String loginName) {
        return storeFactory.getHistoryAccountStore().get(loginName);
    }

    /**
     * Implements move-to-front with a cap of five. For example, stored ["a","b","c","d","e"] plus
     * login "c" becomes ["c","a","b","d","e"]. Stored ["a".."e"] plus "f" becomes six entries, and
     * subList(0, 5) then drops "e".
     */
    public static void saveLoginAccountToHistory(String login) {
        if (TextUtils.isEmpty(login)) {
            return;
        }
        String historyAccountJson = storeFactory.getLoginHistoryAccountStore().getHistoryJson();

        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> list = null;

        try {
            list = gson.fromJson(historyAccountJson, type);
            // Gson returns null for a null or empty JSON string, so a new empty list is used in
            // that case.
            if (list == null) {
                list = new LinkedList<>();
            }
            // Removing the login before inserting it at the front keeps it from appearing twice.
            if (list.contains(login)) {
                list.remove(login);
            }
            list.add(0, login);
            String newJson = "";
            // 最多保留最近的 5 个登录账号
            if (list.size() > 5) {
                newJson = gson.toJson(list.subList(0, 5));
            } else {
                newJson = gson.toJson(list);
            }
            storeFactory.getLoginHistoryAccountStore().setHistoryJson(newJson);
        } catch (Exception e) {
            LogUtils.logException("saveLoginAccountToHistory", e);
        }

    }

    /**
     * Returns null, not an empty list, both when nothing is stored and when parsing fails, so
     * callers must check for null.
     */
    public static List<String> getLoginHistory() {
        String historyAccountJson = storeFactory.getLoginHistoryAccountStore().getHistoryJson();
        if (TextUtils.isEmpty(historyAccountJson)) {
            return null;
        }
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(historyAccountJson, type);
        } catch (Exception e) {
            LogUtils.logException("getAllHistoryAccounts", e);
        }
        return list;
    }

    public static void clearLoginHistory() {
        storeFactory.getLoginHistoryAccountStore().clear();
    }

    // 鉴权信息
    public static User getCurrentUser() {
        // Builds a new User on each call from whatever the account store currently holds. An empty
        // store yields the store's default values.
        User user = new User();
        IAccountStore store = storeFactory.getAccountStore();
        user.setBizAcctId(store.getBizAcctId());
        user.setLogin(store.getLogin());
        user.setMaskMobile(store.getMaskMobile());
        user.setName(store.getName());
        user.setContact(store.getContact());
        user.setBgSources(store.getBgSources());
        // 刷新 token
        user.setAccessToken(store.getAccessToken());
        user.setRefreshToken(store.getRefreshToken());
        user.setExpireIn(store.getExpireIn());
        user.setRefreshIn(store.getRefreshIn());

        return user;
    }

    /**
     * Always builds non-null account, token and need-change parts, even when the store is empty,
     * although saveTokenBaseModel accepts null parts.
     */
    public static TokenBaseModel getCurrentTokenModel() {
        IAccountStore store = storeFactory.getAccountStore();
        AccountInfo info = new AccountInfo();
        info.setId(store.getBizAcctId());
        info.setLogin(store.getLogin());
        info.setMaskMobile(store.getMaskMobile());
        info.setName(store.getName());
        info.setContact(store.getContact());
        info.setBgSources(store.getBgSources());

        AccessToken token = new AccessToken(store.getAccessToken(), store.getRefreshToken(), store.getExpireIn(), store.getRefreshIn());

        NeedChangeModel change = new NeedChangeModel();
        change.setNeedChangePassword(store.isNeedChangePassword());
        change.setNeedChangeLogin(store.isNeedChangeLogin());
        change.setNeedChangeName(store.isNeedChangeName());
        change.setNeedChangeContact(store.isNeedChangeContact());
        change.setNeedBindMobile(store.isNeedBindMobile());
        change.setNeedChangeRepetition(store.isNeedChangeRepetition());
        change.setNeedChangePasswordRemind(store.isNeedChangePasswordRemind());

        TokenBaseModel model = new TokenBaseModel();
        model.setBizAcct(info);
        model.setAccessToken(token);
        model.setNeedChange(change);

        return model;
    }

    /**
     * The order matters: the current user must be saved as a related account before saveUserInfo
     * overwrites the account record. Reversing the calls would store the new user as related
     * instead.
     */
    public static void replaceUser(User user) {
        saveRelatedAccount(getCurrentUser());
        saveUserInfo(user);
    }

    /**
     * Acts only when the current account has a non-blank login. Otherwise it returns without
     * calling either hook. The current user is saved as related only when it is not already there,
     * and this happens even if the new login then proves blank.
     */
    public static void addRelatedAccount(TokenBaseModel model) {
        if (model == null) {
            return;
        }
        User current = EPassportPersistUtil.getCurrentUser();
        String login = null;

        if (model.getBizAcct() != null) {
            login = model.getBizAcct().getLogin();
        }

        boolean hasAccount = current.getLogin() != null && !current.getLogin().trim().isEmpty();

        if (hasAccount) {
            User relatedAccount = getRelatedAccount(current.getLogin());
            if (relatedAccount == null) {
                saveRelatedAccount(current);
            }

            // A null or whitespace-only login reports failure through the hook and saves no token.
            if (login == null || login.trim().isEmpty()) {
                EPassportSdkPlugins.getAddRelatedAccountHook()
                        .onFailure(new IllegalStateException("添加关联账号失败：登录账号为空"));
                return;
            }
            saveRelatedAccountToken(model);
            EPassportSdkPlugins.getAddRelatedAccountHook()
                    .onSuccess(model);
        }
    }

    public static void saveRelatedAccount(@NonNull User user) {
        storeFactory.getRelatedAccountStore().saveUser(user.getLogin(), user);
    }

    /**
     * Uses the login from bizAcct as the key. A null bizAcct or an empty login saves nothing and
     * returns silently.
     */
    public static void saveRelatedAccountToken(@NonNull TokenBaseModel model) {
        String login = null;
        if (model.getBizAcct() != null) {
            login = model.getBizAcct().getLogin();
        }
        if (TextUtils.isEmpty(login)) {
            return;
        }

        storeFactory.getRelatedAccountStore().saveTokenModel(login, model);
    }

    public static void removeRelatedAccount(String login) {
        storeFactory.getRelatedAccountStore().remove(login);
    }

    public static Map<String, User> getAllUsers() {
        // 获取关联账号
        Map<String, User> users = storeFactory.getRelatedAccountStore().getAll();

        // 追加主账号
        User current = EPassportPersistUtil.getCurrentUser();
        // The main account is put last, so a related entry with the same login key is replaced in
        // the returned map.
        users.put(current.getLogin(), current);

        return users;
    }

    public static User getRelatedAccount(String login) {
        return storeFactory.getRelatedAccountStore().get(login);
    }

    public static void clearRelatedStore() {
        storeFactory.getRelatedAccountStore().clear();
    }

    public static void clearAccountStore() {
        storeFactory.getAccountStore().clear();
    }

    /**
     * The single-field setters below write to the account store without calling flush.
     */
    public static void setLogin(String login) {
        storeFactory.getAccountStore().setLogin(login);
    }

    public static void setName(String name) {
        storeFactory.getAccountStore().setName(name);
    }

    public static void setContact(String contact) {
        storeFactory.getAccountStore().setContact(contact);
    }

    public static void setBgSources(List<Integer> bgSources) {
        storeFactory.getAccountStore().setBgSources(bgSources);
    }

    public static void setAccessToken(String accessToken) {
        storeFactory.getAccountStore().setAccessToken(accessToken);
    }

    /**
     * The getters below read from the account store on every call and cache nothing.
     */
    public static String getLogin() {
        return storeFactory.getAccountStore().getLogin();
    }

    public static String getMaskMobile() {
        return storeFactory.getAccountStore().getMaskMobile();
    }

    public static String getName() {
        return storeFactory.getAccountStore().getName();
    }

    public static String getContact() {
        return storeFactory.getAccountStore().getContact();
    }

    public static List<Integer> getBgSources() {
        return storeFactory.getAccountStore().getBgSources();
    }

    public static String getAccessToken() {
        return storeFactory.getAccountStore().getAccessToken();
    }

    public static String getRefreshToken() {
        return storeFactory.getAccountStore().getRefreshToken();
    }

    public static int getExpireIn() {
        return storeFactory.getAccountStore().getExpireIn();
    }

    public static int getRefreshIn() {
        return storeFactory.getAccountStore().getRefreshIn();
    }
}
