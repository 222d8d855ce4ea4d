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

    private static final String PAGES_SUFFIX = ".pages";
    private static final String MEMORY_SUFFIX = ".memory";
    private static final String RESULT_SUFFIX = ".result";
    private static final String ZIP_SUFFIX = ".zip";

    private final Map<String, String> crashUuids = new ConcurrentHashMap<>();
    // this process's files carry it: "<type>-<id>.crash", "<id>.pages", "<id>.memory"
    private final String processId = UUID.randomUUID().toString().replace("-", "");

    private FileManager() {
    }

    static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The same id for every call with one type, e.g. "Java-crash-<process id>".
     */
    String getCrashUuid(String type) {
        String uuid = crashUuids.get(type);
        if (uuid == null) {
            uuid = type + "-" + processId;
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

    /**
     * The process id a file of Snare's carries: its name's last part after "-", before the
     * extension.
     */
    String getProcessId(String path) {
        String name = new File(path).getName();
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        return name.substring(name.lastIndexOf('-') + 1);
    }

    /**
     * Whether the two files are of one process.
     */
    boolean isRelated(String path, String otherPath) {
        return path != null && otherPath != null && getProcessId(path).equals(getProcessId(otherPath));
    }

    /**
     * Whether the file is of the process with this id.
     */
    boolean matches(String processId, String path) {
        return processId != null && path != null && processId.equals(getProcessId(path));
    }

    /**
     * The pages file of the process that wrote the given crash file; with null, this process's.
     */
    String getPagesFilePath(String crashPath) {
        String id = crashPath == null ? processId : getProcessId(crashPath);
        return new File(getDir(), id + PAGES_SUFFIX).getPath();
    }

    String getMemoryFilePath() {
        return new File(getDir(), processId + MEMORY_SUFFIX).getPath();
    }

    /**
     * Where the outcome of packing this process's memory file is written.
     */
    String getResultFilePath() {
        return new File(getDir(), processId + RESULT_SUFFIX).getPath();
    }

    File[] listPagesFiles() {
        return listFiles(PAGES_SUFFIX);
    }

    File[] listMemoryFiles() {
        return listFiles(MEMORY_SUFFIX);
    }

    /**
     * The zips left by earlier memory uploads.
     */
    File[] listStaleFiles() {
        return listFiles(ZIP_SUFFIX);
    }

    boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    private File[] listFiles(final String suffix) {
        return getDir().listFiles(file -> file.isFile() && file.getName().endsWith(suffix));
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
