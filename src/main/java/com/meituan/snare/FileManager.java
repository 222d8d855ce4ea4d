package com.meituan.snare;

import android.content.Context;

import com.meituan.android.common.metricx.helpers.ContextProvider;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where Snare writes a crash: one id per crash type in this process, and the crash file and its
 * stage file named by that id in the app's files/snare directory.
 */
class FileManager {

    private static final String DIR_NAME = "snare";
    private static final FileManager INSTANCE = new FileManager();

    private final Map<String, String> crashUuids = new ConcurrentHashMap<>();

    private FileManager() {
    }

    static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The same id for every call with one type, e.g. "Java-crash-<uuid>".
     */
    String getCrashUuid(String type) {
        String uuid = crashUuids.get(type);
        if (uuid == null) {
            uuid = type + "-" + UUID.randomUUID();
            String previous = crashUuids.putIfAbsent(type, uuid);
            if (previous != null) {
                uuid = previous;
            }
        }
        return uuid;
    }

    String getCrashFilePath(String type) {
        return new File(getDir(), getCrashUuid(type) + ".crash").getPath();
    }

    /**
     * The file that records how far the crash file got.
     */
    String getStageFilePath(String type) {
        return new File(getDir(), getCrashUuid(type) + ".stage").getPath();
    }

    private File getDir() {
        Context context = ContextProvider.getInstance().getContext();
        // before the crash reporter's init there is no context: the VM's temp directory then
        File dir = new File(context != null ? context.getFilesDir().getPath()
                : System.getProperty("java.io.tmpdir"), DIR_NAME);
        dir.mkdirs();
        return dir;
    }
}
