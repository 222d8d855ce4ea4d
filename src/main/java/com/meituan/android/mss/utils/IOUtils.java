/*
 * Reads at most a given number of bytes from a stream into an array, stopping early if the stream
 * ends.
 */
package com.meituan.android.mss.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    private static final int BUFFER_SIZE = 1024;

    /**
     * this method read data from input limited
     *
     * @param stream      input stream
     * @param limitLength limit Length to read
     * @return the data array from stream
     * @throws IOException
     */
    public static byte[] readLimited(InputStream stream, int limitLength) throws IOException {
        if (stream == null) {
            return new byte[0];
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int readLength;
        // Past oriLength, one more full 1024-byte chunk could overshoot, so the tail is read with
        // buffers sized exactly to the remainder. With limit 2500, two reads give 2048 bytes,
        // which is more than 1476, so the next buffer is 452 bytes and reading stops at 2500. A
        // limit of 0 returns an empty array.
        int oriLength = limitLength - BUFFER_SIZE;
        int hasReadLength = 0;
        while ((readLength = stream.read(buffer, 0, Math.min(BUFFER_SIZE, limitLength - hasReadLength))) != -1) {
            outputStream.write(buffer, 0, readLength);
            hasReadLength = outputStream.size();
            if (hasReadLength <= oriLength) {
                continue;
            }
            if (hasReadLength == limitLength) {
                break;
            }
            readLength = limitLength - hasReadLength;
            buffer = new byte[readLength];
            while ((readLength = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
                if (outputStream.size() == limitLength) {
                    break;
                }
                readLength = limitLength - outputStream.size();
                buffer = new byte[readLength];
            }
            break;
        }
        return outputStream.toByteArray();
    }
}
