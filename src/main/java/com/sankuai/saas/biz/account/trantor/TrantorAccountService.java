/*
 * Extends the foundation AccountService with the calls this bundle needs to write and read account
 * state: the logged-in user, the current store and its common info, the history of login accounts,
 * the all-store flag and further store identifiers.
 */
package com.sankuai.saas.biz.account.trantor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;

import java.util.List;

public interface TrantorAccountService extends AccountService{

    /**
     * 保存当前用户信息
     *
     * <p> user不能为null </p>
     *
     * @param user 用户信息
     */
    void saveUserData(@NonNull User user);

    /**
     * 清除用户信息
     */
    void cleanUserData();

    /**
     * 是否为 sso 单点登录
     */
    boolean isSsoLogin();

    /**
     * 保存当前门店信息
     */
    void saveStoreInfo(@Nullable JSONObject storeInfo);

    void saveStoreCommonInfo(@Nullable JSONObject storeCommonInfo);

    /**
     * The implementation stores a null list as an empty one.
     */
    void saveHistoryAccounts(@Nullable List<LoginAccount> historyAccounts);

    @Nullable
    List<LoginAccount> getHistoryAccounts();

    void setIsAllStore(boolean isAllStore);

    /**
     * Removes the stored all-store flag, so isAllStore falls back to -1.
     */
    void clearAllStore();

    @Nullable
    String getWmPoiId();

    @Nullable
    String getEntityId();

    @Nullable
    String getEntityType();
}
