// Stand-in for the logging SDK's file helpers: closing a stream without throwing, a file's MD5.
package com.dianping.networklog.util;

import java.io.Closeable;
import java.io.IOException;

public final class FileUtils2 {
    private FileUtils2() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /**
     * The MD5 of the file's bytes as lower-case hex; null when the file cannot be read.
     */
    public static String digest(java.io.File file) {
        java.io.InputStream in = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            in = new java.io.FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
