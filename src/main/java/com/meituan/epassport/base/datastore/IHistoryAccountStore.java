package com.meituan.epassport.base.datastore;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 保 存 帐 号 密 码 的 历 史 记 录
 */
public interface IHistoryAccountStore extends IDataStore {

    void saveHistoryAccount(String key, @NonNull HistoryAccountInfo info);

    void updateHistoryAccount(String key, @NonNull HistoryAccountInfo info);

    void remove(String key);

    HistoryAccountInfo get(String key);

    /**
     * Never null. EPassportPersistUtil copies its keys into a new list.
     */
    @NonNull
    Map<String, HistoryAccountInfo> getAll();

    int getSize();
}
