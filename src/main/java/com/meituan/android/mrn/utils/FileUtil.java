package com.meituan.android.mrn.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPUtil;
import com.meituan.dio.easy.DioFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * File helpers of the MRN container.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * The file's text (UTF-8), a plain file or an entry of a dio archive; null when it is missing or
     * can't be read.
     */
    public static String readFile(DioFile file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = file.getInputStream();
            return readText(in);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * The text (UTF-8) of a file in the app's assets; when it is missing or can't be read, null, or
     * with throwOnError an IllegalStateException.
     */
    public static String readAssetsFile(Context context, String fileName, boolean throwOnError) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return readText(in);
        } catch (Exception e) {
            if (throwOnError) {
                throw new IllegalStateException("can't read asset " + fileName, e);
            }
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The bytes of a file, or of every file under a directory; throws when it does not exist.
     */
    public static long getSize(File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        return CIPUtil.getFileSize(file);
    }

    /**
     * As getSize, but 0 where the file is missing or can't be read.
     */
    public static long getSizeQuietly(File file) {
        return CIPUtil.getFileSize(file);
    }

    /**
     * Deletes a file, or a directory with everything under it; false when something stays.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
