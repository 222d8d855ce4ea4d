package com.meituan.android.cipstorage;

/**
 * Adds change listeners and callback-based async put and get on top of the synchronous key-value
 * operations. The async get takes the default used when the key is absent.
 */
interface ICIPStorageOperator extends IKVStorageOperator {

    /**
     * 空间对象添加改变的监听器
     */
    void addChangeListener(ICIPStorageChangeListener listener);

    /**
     * 空间对象，删除改变的监听器
     */
    void removeChangeListener(ICIPStorageChangeListener listener);

    /**
     * 异步保存单个数据到空间当中
     *
     * @param key         需要保存的key
     * @param value       需要保存的value
     * @param serializer  保存所需的ICIPSerializer序列化的对象
     * @param listener    put结果的回调
     */
    <T> void putAsync(String key, T value, ICIPSerializer<T> serializer, ICIPStorageHandleListener<T> listener);

    /**
     * 异步获取空间中保存的单个数据
     *
     * @param key           需要查询的key
     * @param serializer    反序列化所需的serializer
     * @param listener      get的回调
     * @param defaultValue  空间中没有值，则返回默认值
     */
    <T> void getAsync(String key, ICIPSerializer<T> serializer, ICIPStorageHandleListener<T> listener, T defaultValue);
}
