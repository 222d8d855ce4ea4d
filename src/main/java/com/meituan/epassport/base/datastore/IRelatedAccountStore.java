/*
 * Keyed store for related accounts. EPassportPersistUtil keys it by login and writes each
 * account's User and its TokenBaseModel separately, through saveUser and saveTokenModel. getAll is
 * marked non-null.
 */
package com.meituan.epassport.base.datastore;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.network.model.TokenBaseModel;

import java.util.Map;

/**
 * 代 理 账 号 信 息
 */
public interface IRelatedAccountStore extends IDataStore {
    void saveUser(String key, @NonNull User user);

    void updateTokenModel(String key, @NonNull TokenBaseModel tokenModel);

    void insertUser(String key, @NonNull User user);

    void saveTokenModel(String key, @NonNull TokenBaseModel tokenModel);

    void remove(String key);

    User get(String key);

    @NonNull
    Map<String, User> getAll();

    int getSize();
}
