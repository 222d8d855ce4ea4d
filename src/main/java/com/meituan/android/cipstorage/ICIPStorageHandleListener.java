/*
 * Typed by value T, and only onSuccess carries the value; both callbacks also get a success flag.
 */
package com.meituan.android.cipstorage;

public interface ICIPStorageHandleListener<T> {
    void onSuccess(boolean success, String name, CIPStorageConfig config, String key, T value);

    void onFailure(boolean success, String name, CIPStorageConfig config, String key);
}
