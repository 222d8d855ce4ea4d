/*
 * Helpers for upload payloads: MD5 digests of a file or an in-memory stream, Base64 encoding,
 * content-type guessing from a file name, and stream copying that can report cumulative progress
 * to a tunnel callback.
 */
package com.meituan.android.mss.utils;

import android.util.Base64;

import com.meituan.android.mss.net.STNetworkTunnel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;

public class FileUtils {
    public static byte[] computeFileMd5(File file) {
        final String MD5 = "MD5";
        // Null, missing or non-regular files return null. So does any failure while hashing,
        // because the exception is caught and buffer stays null.
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }

        FileInputStream fileInputStream = null;
        byte[] buffer = null;
        long startTime = System.currentTimeMillis();
        final int BUFFER_SIZE = 8 * 1024;
        final byte[] byteBuffer = new byte[BUFFER_SIZE];
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            fileInputStream = new FileInputStream(file);
            int length = 0;
            // Reads in 8 KiB chunks, so a large file is hashed without loading it whole; the
            // result is the raw 16-byte digest, not hex.
            while ((length = fileInputStream.read(byteBuffer)) != -1) {
                digest.update(byteBuffer, 0, length);
            }
            buffer = digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long timeUse = System.currentTimeMillis() - startTime;
        MssLog.log("FileUtils", "file md5 during : " + timeUse + "ms");
        return buffer;
    }


    /**
     * Consumes and closes the caller's stream. A second call on the same stream reads nothing, so
     * it returns the digest of empty input.
     */
    public static byte[] computeMd5(ByteArrayInputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        byte[] buffer = null;
        long startTime = System.currentTimeMillis();
        final int BUFFER_SIZE = 8 * 1024;
        final byte[] byteBuffer = new byte[BUFFER_SIZE];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int length = 0;
            while ((length = inputStream.read(byteBuffer)) != -1) {
                digest.update(byteBuffer, 0, length);
            }
            buffer = digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long timeUse = System.currentTimeMillis() - startTime;
        MssLog.log("FileUtils", "file md5 during : " + timeUse + "ms");
        return buffer;
    }

    public static String encodeBase64(byte[] src) {
        if (src == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        // NO_WRAP leaves out line breaks, so the result is a single line.
        String base64Msg = Base64.encodeToString(src, Base64.NO_WRAP);
        long timeUse = System.currentTimeMillis() - startTime;
        MssLog.log("FileUtils", "msg base64 during : " + timeUse + "ms");
        return base64Msg;
    }

    /**
     * get file content type
     *
     * @param object
     * @return
     */
    public static String guessContentType(String object) {
        // Uses the JDK's file-name table, which returns null for an unknown extension, so callers
        // need their own default.
        return URLConnection.getFileNameMap().getContentTypeFor(object);
    }

    /**
     * Returns true only when every byte was written, the output was flushed and both closes
     * succeeded. Progress is cumulative after each 4096-byte chunk: 10000 bytes with totalBytes
     * 10000 reports 4096, 8192, then 10000.
     */
    public static boolean copyWithProgress(InputStream in, OutputStream out, final long totalBytes, STNetworkTunnel.Callback callback) {
        if (in == null || out == null) {
            return false;
        }
        try {
            final byte[] buffer = new byte[4096];
            long byteCount = 0;
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                byteCount += read;
                out.write(buffer, 0, read);
                if (callback != null) {
                    callback.onProgress(byteCount, totalBytes);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closing is attempted on every path, and a return from this block replaces the result
            // of the try.
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                // a failed close counts as a failed copy
                return false;
            }
        }
    }

    public static boolean copy(InputStream in, OutputStream out) {
        // Passes totalBytes 0 and no callback, so no progress is reported.
        return copyWithProgress(in, out, 0, null);
    }
}
