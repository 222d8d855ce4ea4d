package com.sankuai.saas.foundation.storage;

import androidx.annotation.NonNull;

/**
 * 提供持久化存储数据
 *
 */
public interface StorageService {

    /**
     * 返回对应 name 的 {@link io.objectbox.BoxStore}
     *
     * @return {@link io.objectbox.BoxStore}
     */
    <T> T getBoxStore(@NonNull String name);

}
