/*
 * Gives lazy access to a CIPStorageCenter store named midas_report, created from the application
 * context on first use, and copies its stored debug flag into the static isDebug field on request.
 */
package com.soldedor.ad.feedback.cip;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.singleton.ContextSingleton;

public class MidasCipManager {


    private static final String STORAGE_NAME = "midas_report";
    private static CIPStorageCenter storageCenter;

    public static String DEBUG_KEY = "isMidasDebug";

    /**
     * Stays false until loadDebugFlag runs, then holds the value stored under DEBUG_KEY, with
     * false when none is stored.
     */
    public static boolean isDebug = false;


    public static CIPStorageCenter getStorageCenter() {
        if (storageCenter == null) {
            storageCenter = CIPStorageCenter.instance(ContextSingleton
                            .getContext(),
                    STORAGE_NAME);
        }
        return storageCenter;
    }


    public static void loadDebugFlag() {
        isDebug = getStorageCenter().getBoolean(DEBUG_KEY, false);
    }
}
