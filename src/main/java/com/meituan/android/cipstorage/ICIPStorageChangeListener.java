/*
 * Both callbacks get the storage name and its CIPStorageConfig; onKeyChanged also gets the key.
 */
package com.meituan.android.cipstorage;

public interface ICIPStorageChangeListener {
    /**
     * 创建或打开存储实例回调方法
     */
    void onStorageOpened(String name, CIPStorageConfig config);

    /**
     * put or remove 回调方法
     */
    void onKeyChanged(String name, CIPStorageConfig config, String key);
}
