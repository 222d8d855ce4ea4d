package com.meituan.android.cipstorage;

import java.util.Map;
import java.util.Set;

/**
 * Synchronous key-value access to one storage space. Every put and remove returns a boolean
 * result. Every getter takes a default that is returned when the key holds no data. Objects pass
 * through an ICIPSerializer both ways, so reading needs a serializer for the type that was
 * written. commit, close and unload are separate calls from the puts.
 */
interface IKVStorageOperator {
    /**
     * 保存Key-boolean到空间中去
     *
     * @param key   需要保存的key
     * @param value 需要保存的boolean
     * @return 保存boolean到空间中的结果
     */
    boolean putBoolean(String key, boolean value);

    /**
     * 保存Key-int到空间中去
     *
     * @param key   需要保存的key
     * @param value 需要保存的int
     * @return 保存int到空间中的结果
     */
    boolean putInt(String key, int value);

    /**
     * 保存Key-float到空间中去
     *
     * @param key   需要保存的key
     * @param value 需要保存的float
     * @return 保存float到空间中的结果
     */
    boolean putFloat(String key, float value);

    /**
     * 保存Key-long到空间中去
     *
     * @param key   需要保存的key
     * @param value 需要保存的long
     * @return 保存long到空间中的结果
     */
    boolean putLong(String key, long value);

    /**
     * 保存Key-string到空间中去
     *
     * @param key   需要保存的key
     * @param value 保存的string
     * @return 保存string到空间中的结果
     */
    boolean putString(String key, String value);

    /**
     * 保存Key-Bytes到空间中去
     *
     * @param key   需要保存的key
     * @param value 保存的bytes
     * @return 保存byte到空间中的结果
     */
    boolean putBytes(String key, byte[] value);

    /**
     * 保存Key-Object到空间中去
     *
     * @param key        需要保存的key
     * @param value      保存的Object
     * @param serializer 序列化数据存储
     * @return 保存Object到空间中的结果
     */
    <T> boolean putObject(String key, T value, ICIPSerializer<T> serializer);

    /**
     * 保存Key-StringSet到空间中去
     *
     * @param key   需要保存的key
     * @param value 保存的StringSet
     * @return 保存StringSet到空间中的结果
     */
    boolean putStringSet(String key, Set<String> value);

    /**
     * 保存Key-double到空间中去
     *
     * @param key   需要保存的key
     * @param value 保存的double
     * @return 保存double到空间中的结果
     */
    boolean putDouble(String key, double value);

    /**
     * 基于key，获取空间中保存的boolean数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的boolean数据
     */
    boolean getBoolean(String key, boolean defValue);

    /**
     * 基于key，获取空间中保存的int数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的int数据
     */
    int getInt(String key, int defValue);

    /**
     * 基于key，获取空间中保存的float数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的float数据
     */
    float getFloat(String key, float defValue);

    /**
     * 基于key，获取空间中保存的long数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的long数据
     */
    long getLong(String key, long defValue);

    /**
     * 基于key，获取空间中保存的String数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的String数据
     */
    String getString(String key, String defValue);

    /**
     * 基于key，获取空间中保存的Bytes数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的Bytes数据
     */
    byte[] getBytes(String key, byte[] defValue);

    /**
     * 基于key，获取空间中保存的Object数据
     *
     * @param key        需要查询的key
     * @param serializer 数据反序列化
     * @param defValue   空间中没有数据，返回的默认值
     * @return 空间中保存的Object数据
     */
    <T> T getObject(String key, ICIPSerializer<T> serializer, T defValue);

    /**
     * 基于key，获取空间中保存的StringSet数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的StringSet数据
     */
    Set<String> getStringSet(String key, Set<String> defValue);

    /**
     * 空间中保存的double数据
     *
     * @param key      需要查询的key
     * @param defValue 空间中没有数据，返回的默认值
     * @return 空间中保存的double数据
     */
    double getDouble(String key, double defValue);

    /**
     * 移除空间中Key对应的数据
     *
     * @param key 需要移除的key
     * @return 移除结果
     */
    boolean remove(String key);

    /**
     * 清除空间中所有保存的数据
     */
    void clearAll();

    /**
     * 监测key值是否有存在于空间中
     *
     * @param key 需要查询的key
     * @return 是否存在该key值
     */
    boolean contains(String key);

    /**
     * 提交空间中的数据
     */
    void commit();

    /**
     * 获取空间中所有保存的数据《key，value》
     *
     * @return 保存的全部的数据的map
     */
    Map<String, ?> getAll();

    /**
     * 空间中是否有数据
     *
     * @return 是否为空
     */
    boolean isEmpty();

    /**
     * 关闭空间
     */
    void close();

    /**
     * 释放内存空间
     */
    void unload();

    long size();
}
