package com.sankuai.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The whole content of the file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(IOUtils.readBytes(in), Charset.forName("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static String readString(File file) {
        return file == null ? null : readFile(file.getPath());
    }

    /**
     * Writes the text as UTF-8, appending when {@code append}; false when it cannot be written.
     */
    public static boolean writeString(File file, String text, boolean append) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(text.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Writes the text as UTF-8, after the file's content when append is true, else in its place.
     * False when it cannot be written.
     */
    public static boolean writeStringToFile(File file, String text, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the shared external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the path names a file or directory that exists; false for a null or empty path.
     */
    public static boolean isFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * Deletes the file, or the directory with everything in it. True when nothing is left.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Unpacks the zip file into the directory (made if missing). Entries that would land outside
     * the directory are refused. True when every entry was written.
     */
    public static boolean unzip(File zipFile, File targetDir) {
        if (zipFile == null || targetDir == null || !zipFile.isFile()) {
            return false;
        }
        ZipInputStream zin = null;
        try {
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                return false;
            }
            String root = targetDir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = null;
                try {
                    os = new FileOutputStream(out);
                    IOUtils.copyLarge(zin, os);
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(zin);
        }
    }

    /**
     * Copies the source file over the target file. True when the whole content was written.
     */
    /**
     * Moves the file at sourcePath to targetPath, replacing what is there: renamed where it can
     * be, else copied and the source deleted.
     */
    public static boolean moveFile(String sourcePath, String targetPath) {
        File target = new File(targetPath);
        if (target.exists()) {
            target.delete();
        }
        if (new File(sourcePath).renameTo(target)) {
            return true;
        }
        return copyFile(sourcePath, targetPath) && deleteFile(sourcePath);
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        if (sourcePath == null || targetPath == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(targetPath);
            IOUtils.copyLarge(in, out);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
}
