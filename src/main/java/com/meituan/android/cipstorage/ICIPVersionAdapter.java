/*
 * Both callbacks receive the CIPStorageCenter and the from and to version ints.
 */
package com.meituan.android.cipstorage;

public interface ICIPVersionAdapter {
    /**
     * 版本升级回调
     */
    void onUpgrade(CIPStorageCenter center, int from, int to);

    /**
     * 版本降级回调
     */
    void onDowngrade(CIPStorageCenter center, int from, int to);
}
