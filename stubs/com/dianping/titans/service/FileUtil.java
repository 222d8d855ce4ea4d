// Stand-in for the web container's file helpers: forced deletion of a file or folder.
package com.dianping.titans.service;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    public static void deleteFileForce(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileForce(child);
            }
        }
        file.delete();
    }
}
