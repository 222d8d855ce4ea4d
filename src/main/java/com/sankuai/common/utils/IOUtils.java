/*
 * Static helpers for byte-stream work: copyLarge pumps an input stream into an output stream
 * through a fixed buffer, copyCapped and readBytes build on it, and the close helpers release
 * resources while ignoring null. writeStringToFile and ImageUtils call closeQuietly in finally
 * blocks so cleanup cannot throw over an earlier result.
 */
package com.sankuai.common.utils;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 * A toolkit which can help you deal with IO affairs.
 * </pre>
 *
 */
public class IOUtils {

    /**
     * Size in bytes of the scratch array that copyLarge allocates for each copy.
     */
    public static final int BUFFER_SIZE = 4096;

    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0L;
        int n = 0;
        // Stops at the first read that returns zero or end of stream (-1); the count adds only
        // bytes actually written, so a 10000-byte stream gives chunks of 4096, 4096 and 1808 and a
        // total of 10000.
        while ((n = input.read(buffer)) > 0) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * copy a string to a target file.
     *
     */
    public static void writeStringToFile(String s, String targetFile) throws IOException {
        // Opening a FileOutputStream without append truncates an existing file, and getBytes uses
        // the platform default charset, so the written bytes depend on that setting.
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(targetFile);
            fos.write(s.getBytes());
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * deploy the reading job from inputStream.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The capped count that copyCapped returns is not needed here, because the caller gets the
        // whole buffer regardless of its size.
        copyCapped(input, output);
        return output.toByteArray();
    }

    /**
     * close cursor.
     */
    public static void closeCursor(Cursor cursor) {
        // A null cursor is skipped, so callers can pass the result of a query that returned
        // nothing.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * close closeable.
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is skipped and an IOException from close is swallowed, which lets this run in
        // finally blocks without masking the exception already in flight.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static int copyCapped(InputStream input, OutputStream output)
            throws IOException {
        long n = copyLarge(input, output);
        // Integer.MAX_VALUE is the largest count an int can hold, so a copy of more than
        // 2147483647 bytes returns -1 instead of a wrapped negative size.
        return n > 2147483647L ? -1 : (int) n;
    }
}
