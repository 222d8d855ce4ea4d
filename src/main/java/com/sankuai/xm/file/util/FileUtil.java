package com.sankuai.xm.file.util;

import android.content.Context;
import android.net.Uri;

import com.sankuai.xm.base.EnvContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the file module.
 */
public class FileUtil {

    /**
     * Opens the file at path for reading; buffered wraps the stream in a BufferedInputStream.
     */
    public static InputStream openInputStream(String path, boolean buffered) throws IOException {
        InputStream is = new FileInputStream(path);
        return buffered ? new BufferedInputStream(is) : is;
    }

    /**
     * The extension of the file's name (png for a/b.png); null when it has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    /**
     * Copies the file at src to dst, a path or a content:// URI (over what is there where
     * overwrite is set, else only to a new file); true when done.
     */
    public static boolean copy(String src, String dst, boolean overwrite) {
        if (src == null || dst == null) {
            return false;
        }
        boolean toUri = dst.startsWith("content://");
        if (!toUri && new File(dst).exists() && !overwrite) {
            return false;
        }
        Context context = EnvContext.getInstance().getContext();
        try (InputStream in = openInputStream(src, true);
             OutputStream out = toUri ? context.getContentResolver().openOutputStream(Uri.parse(dst)) : openFile(dst)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static OutputStream openFile(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(path);
    }
}
