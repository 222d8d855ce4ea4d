package com.sankuai.saas.foundation.storage;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.common.annotation.ProcessSafe;
import com.sankuai.saas.foundation.common.annotation.ThreadSafe;
import com.sankuai.saas.framework.service.annotation.DefParameter;

import java.util.Collection;
import java.util.List;

/**
 * @description: 存储缓存配置服务
 */
@ProcessSafe
@ThreadSafe
public interface CacheConfigService {

    /**
     * 获取布尔值
     */
    @DefParameter(1)
    boolean getBoolean(@NonNull String key, boolean defValue);

    /**
     * 获取Double值
     */
    @DefParameter(1)
    double getDouble(@NonNull String key, double defValue);

    /**
     * 获取Float值
     */
    @DefParameter(1)
    float getFloat(@NonNull String key, float defValue);

    /**
     * 获取Int值
     */
    @DefParameter(1)
    int getInt(@NonNull String key, int defValue);

    /**
     * 获取Long值
     */
    @DefParameter(1)
    long getLong(@NonNull String key, long defValue);

    /**
     * 获取缓存的Object
     */
    @Nullable
    <T> T getObject(@NonNull String key, @NonNull Class<T> clz);

    /**
     * 获取String值
     */
    @DefParameter(1)
    @Nullable
    String getString(@NonNull String key, @Nullable String defaultStr);

    /**
     * 根据key的list逐个存储
     */
    void putBatchObject(List<Pair<String, String>> entry);

    /**
     * 存储boolean值
     */
    void putBoolean(@NonNull String key, boolean value);

    /**
     * 存储Double值
     */
    void putDouble(@NonNull String key, double value);

    /**
     * 存储Float值
     */
    void putFloat(@NonNull String key, float value);

    /**
     * 存储Integer值
     */
    void putInt(@NonNull String key, int value);

    /**
     * 存储Long值
     */
    void putLong(@NonNull String key, long value);

    /**
     * 缓存Object。底层使用fastJson存储
     */
    void putObject(@NonNull String key, Object obj);

    /**
     * 缓存String。
     */
    void putString(@NonNull String key, String value);

    /**
     * 逐个删除
     */
    void remove(@NonNull String key);

    /**
     * 批量删除。
     *
     * @param keySet key的集合
     */
    void removeBatch(@NonNull Collection<String> keySet);

}
