// The IM SDK base module's file helpers.
package com.sankuai.xm.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JavaFileUtils {
    public static final String SEPARATOR = java.io.File.separator;


    /** The file's length in bytes, 0 when it is missing. */
    public static long getFileLength(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** A size in bytes as people read it: 512B, 1.5K, 2.0M, 1.2G. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
    }

    /** parent and child joined by one separator. */
    public static String joinPath(String parent, String child) {
        if (parent == null || parent.isEmpty()) {
            return child;
        }
        if (parent.endsWith(SEPARATOR)) {
            return child != null && child.startsWith(SEPARATOR) ? parent + child.substring(1) : parent + child;
        }
        return child != null && child.startsWith(SEPARATOR) ? parent + child : parent + SEPARATOR + child;
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Moves the file, creating the target's folder; false when it can't. */
    public static boolean moveFile(String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new File(from).renameTo(target);
    }

    public static InputStream openInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    /** Opens the file for writing, creating its folder first. */
    public static OutputStream openOutputStream(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new FileOutputStream(file);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the file; true when it is gone (or was never there). */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    /** Creates the empty file and its folder; true when it exists afterwards. */
    public static boolean createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file.createNewFile() || file.exists();
    }

    public static OutputStream getOutputStream(String path, boolean append) throws IOException {
        return new FileOutputStream(path, append);
    }
}
