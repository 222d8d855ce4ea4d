package com.meituan.epassport.base.datastore;

/**
 * 持 久 化 数 据 库 访问
 */
public interface IDataStoreFactory {
    /**
     * 返回版本存储
     */
    IVersionStore getVersionStore();

    /**
     * 关联账号存储
     */
    IRelatedAccountStore getRelatedAccountStore();

    /**
     * 历史账号存储
     */
    IHistoryAccountStore getHistoryAccountStore();

    /**
     * 登录历史账号存储
     */
    ILoginHistoryAccountStore getLoginHistoryAccountStore();

    /**
     * 用户鉴权信息
     */
    IAccountStore getAccountStore();
}
