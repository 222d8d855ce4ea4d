/*
 * Common base for every store: clear and flush act on the store's own records, and the version
 * hooks drive BaseDataStore.upgradeIfNeeded.
 */
package com.meituan.epassport.base.datastore;

public interface IDataStore {
    /**
     * 清空当前记录表
     */
    void clear();

    /**
     * 有些操作可能延迟到后续才会提交到db，此时需要手动调用此接口进行提交
     */
    void flush();

    //获得版本号
    int getVersion();

    //获取最新版本
    int getLatestVersion();

    //设置自定义version
    void onVersionSet(int currentVersion);

    //当版本号发生变化
    void onUpgrade(int oldVersion, int latestVersion);
}
