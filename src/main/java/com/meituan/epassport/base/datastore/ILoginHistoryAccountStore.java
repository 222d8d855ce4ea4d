package com.meituan.epassport.base.datastore;

/**
 * 登 录 历 史 账 号 ， 只存在一条
 */
public interface ILoginHistoryAccountStore extends IDataStore {
    /**
     * Holds a JSON array of at most five login names, newest first.
     */
    void setHistoryJson(String historyAccountJson);

    String getHistoryJson();
}
