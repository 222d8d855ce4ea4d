// Stand-in for the bundle service SDK's helpers: its debug log, writing a stream to a file (a) and deleting a file (b).
package com.sankuai.meituan.bundle.service;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Util {

    private Util() {
    }

    public static void d(String message) {
        Log.d("BundleService", String.valueOf(message));
    }

    /**
     * Writes the stream to the file, creating its folders, and closes the stream.
     */
    public static void a(File file, InputStream in) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    public static boolean b(File file) {
        return file != null && file.delete();
    }
}
