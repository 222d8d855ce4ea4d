/*
 * Contract for Horn's local persistence: configs by name as StorageBean, downloaded blob files,
 * debug and mock flags, request counters and launch frequency. Flags passed to getStorageBean
 * control how a config is read.
 */
package com.meituan.android.common.horn2.storage;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.Set;

public interface ILocalStorage {

    int FLAG_NONE = 0x00000000;
    /**
     * Bit flag. FileLocalStorage skips the memory cache and the stored hash check when this bit is
     * set.
     */
    int FLAG_NO_CACHE = 0x00000002;

    void setContext(Context context);

    @AnyThread
    @NonNull
    Set<String> getDebugTypes();

    @WorkerThread
    @Nullable
    File getBlobFile(@NonNull String urlStr, @NonNull String staticMd5, boolean download);

    @AnyThread
    boolean isMock();

    @AnyThread
    void setDebugType(@NonNull String type, boolean isDebug);

    void invalidate(@NonNull String bizName);

    long getRequestLong(@NonNull String key);

    void setDebugValue(@NonNull String name, String value);

    @NonNull
    StorageBean getStorageBean(@NonNull String name, int flag);

    void setRequestLong(@NonNull String key, long value);

    boolean isFrequentLaunch();

    @AnyThread
    void setMock(boolean isMock);

    @NonNull
    Set<String> listConfigNames();

    void initStorageCenters();

    void saveBean(@NonNull StorageBean bean);
}
