package com.meituan.dio.easy;

import java.io.File;

/**
 * A path that names a dio archive.
 */
public class DioFile {

    public static final String SUFFIX = ".dio";

    private final File file;

    public DioFile(String path) {
        this.file = new File(path);
    }

    /**
     * True for an existing regular file whose name ends with ".dio".
     */
    public static boolean isDioFile(String path) {
        if (path == null || !path.endsWith(SUFFIX)) {
            return false;
        }
        return new File(path).isFile();
    }

    public File getFile() {
        return file;
    }
}
