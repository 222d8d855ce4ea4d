package com.meituan.android.loader.impl.utils;

import android.content.Context;

import com.meituan.android.loader.impl.DynLoaderManager;
import com.meituan.android.loader.impl.ProcessSafeOperateUtils;

import java.io.File;
import java.io.IOException;

/**
 * The local side of the loader's list: the bundles saved on this device by the last pass, read
 * under the list's file lock.
 */
public class DynLocalPigeon {

    public static String fetchLocalList(Context context) throws IOException {
        File list = DynLoaderManager.listFile();
        return ProcessSafeOperateUtils.readSafely(list, list.getPath() + ".lock");
    }
}
