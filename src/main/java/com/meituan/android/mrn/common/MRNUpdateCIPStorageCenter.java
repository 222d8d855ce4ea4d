/*
 * Deprecated shim that forwards to MRNCIPStorageCenter, so old callers still get the same
 * DEFAULT_NAME channel store.
 */
package com.meituan.android.mrn.common;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * 管理CIP持久化文件
 *
 * @deprecated 使用 {@link MRNCIPStorageCenter}
 */
@Deprecated
public class MRNUpdateCIPStorageCenter {
    /**
     * @deprecated 使用 {@link MRNCIPStorageCenter#getStorageCenter(Context)}
     */
    @Deprecated
    public static CIPStorageCenter getStorageCenter(Context context) {
        return MRNCIPStorageCenter.getStorageCenter(context);
    }
}
