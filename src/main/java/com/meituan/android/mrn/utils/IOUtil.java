/*
 * Copies an input stream into a file, replacing any existing file, and reports success as a
 * boolean instead of throwing. closeQuietly releases streams while ignoring close errors.
 */
package com.meituan.android.mrn.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    /**
     * 将某个流的数据写入{@code bundleFile}这个文件中
     *
     * @param is         数据流
     * @param bundleFile 文件
     * @return 是否写入成功
     */
    public static boolean copyStreamToFile(InputStream is, File bundleFile) {
        if (is == null || bundleFile == null) {
            return false;
        }

        if (!bundleFile.getParentFile().exists()) {
            bundleFile.getParentFile().mkdirs();
        }

        // Any earlier file is removed before writing, so a failed copy leaves none of the old
        // contents behind.
        if (bundleFile.exists()) {
            bundleFile.delete();
        }


        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        boolean bundleSaved = false;
        try {
            bufferedInputStream = new BufferedInputStream(is);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(bundleFile));

            byte[] buf = new byte[1024 * 4];
            int len = -1;

            // Reads up to 4 KiB per pass and flushes after each chunk; read returns -1 at end of
            // stream.
            while ((len = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
                bufferedOutputStream.flush();
            }
            // Set only after the whole stream has been copied; any exception skips it, and the
            // method returns false.
            bundleSaved = true;
        } catch (Exception ignore) {

        } finally {
            // Closing the buffered input also closes the caller's stream is, so it cannot be
            // reused afterwards.
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
        }
        return bundleSaved;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    private IOUtil() {
    }
}
