package com.meituan.msi.util.file;

import java.io.File;

/**
 * File helpers of the MSI APIs.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Makes the file's parent directories; the file itself, or null if there is no file or its
     * directory can't be made.
     */
    public static File prepareFile(File file) {
        if (file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        return file;
    }

    /** Deletes what is at the path, a directory with all it holds. */
    public static void cleanPath(String path) {
        if (path != null && !path.isEmpty()) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The size in bytes of a file, or of all the files in a directory; 0 if there is none. */
    public static long getFileSize(String path) {
        return path == null ? 0 : size(new File(path));
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
