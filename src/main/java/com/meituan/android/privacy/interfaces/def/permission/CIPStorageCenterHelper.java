/*
 * Gives one process-wide holder for the CIPStorageCenter that permission data uses, created under
 * the "permission_mo_cache" name the first time getInstance is called.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.cipstorage.CIPStorageCenter;

public class CIPStorageCenterHelper {

    private String cacheName = "permission_mo_cache";
    public final CIPStorageCenter storage;

    private CIPStorageCenterHelper(@NonNull Context context) {
        storage = CIPStorageCenter.instance(context, "permission_mo_cache", 2);
    }

    public static CIPStorageCenterHelper instance;

    /**
     * Double-checked creation: the context passed on the first call builds the storage, and
     * contexts passed on later calls are ignored.
     */
    public static CIPStorageCenterHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (CIPStorageCenterHelper.class) {
                if (instance == null) {
                    instance = new CIPStorageCenterHelper(context);
                }
            }
        }
        return instance;
    }

}
