/*
 * Stream helpers that share an 8192-byte buffer size: copying, comparing, reading everything into
 * memory, and closing without errors. copy runs through buffered wrappers and flushes the output
 * wrapper itself, because the wrappers are never closed; copyAndClose is copy with closing on.
 * contentEquals pulls both streams in whole blocks through readFully, so short reads that split
 * data differently on each side don't cause false mismatches.
 */
package com.meituan.dio.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
    private static final int BUFFER_SIZE = 8192;

    /**
     * With closePipe true, both original streams are closed even when reading or writing throws;
     * with false they stay open and the caller must close them.
     */
    public static void copy(InputStream input, OutputStream output, boolean closePipe)
            throws IOException {
        if (input == null || output == null) {
            throw new NullPointerException("argument can't be null");
        }
        try {
            BufferedInputStream bis = new BufferedInputStream(input);
            BufferedOutputStream bos = new BufferedOutputStream(output);
            byte[] buf = new byte[BUFFER_SIZE];
            int numBytes;
            while ((numBytes = bis.read(buf)) != -1) {
                bos.write(buf, 0, numBytes);
            }
            // Without this flush, the last bytes (fewer than 8192) would stay in the unclosed
            // buffer and never reach output.
            bos.flush();
        } finally {
            if (closePipe) {
                closeQuietly(input);
                closeQuietly(output);
            }
        }
    }

    /**
     * The same reference, including both null, counts as equal; a single null does not. Neither
     * stream is closed.
     */
    public static boolean contentEquals(InputStream input, InputStream output) throws IOException {
        if (input == output) {
            return true;
        }

        if (input == null || output == null) {
            return false;
        }

        BufferedInputStream bisInput = new BufferedInputStream(input);
        BufferedInputStream bisOutput = new BufferedInputStream(output);
        byte[] inputBuf = new byte[BUFFER_SIZE];
        byte[] outputBuf = new byte[BUFFER_SIZE];
        while (true) {
            int numInputBytes = readFully(bisInput, inputBuf);
            int numOutputBytes = readFully(bisOutput, outputBuf);
            // Example: 10000 vs 9000 bytes gives blocks 8192/8192, then 1808/808, so the
            // difference is found here.
            if (numInputBytes != numOutputBytes) {
                return false;
            }
            // Both returned -1, meaning both ended on the same block boundary with all earlier
            // blocks equal.
            if (numInputBytes == -1) {
                return true;
            }

            for (int i = 0; i < numInputBytes; i++) {
                if ((inputBuf[i] ^ outputBuf[i]) != 0) {
                    return false;
                }
            }
        }
    }

    /**
     * Keeps reading until buf is full or the stream ends; a stream yielding 3000 then 5192 bytes
     * returns 8192. Returns -1 only when no byte was read, so a final partial block still reports
     * its count.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }

    /**
     * Returns null for a null stream. The input is closed, because closing the BufferedInputStream
     * closes it.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }

        try (ByteArrayOutputStream output = new ByteArrayOutputStream();
             BufferedInputStream bis = new BufferedInputStream(in)) {
            byte[] buf = new byte[BUFFER_SIZE];
            int numBytes;
            while ((numBytes = bis.read(buf)) != -1) {
                output.write(buf, 0, numBytes);
            }
            output.flush();
            return output.toByteArray();
        }
    }

    /**
     * Only IOException is swallowed; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable resource) {
        if (resource == null) {
            return;
        }

        try {
            resource.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public static void copyAndClose(InputStream input, OutputStream output)
            throws IOException {
        copy(input, output, true);
    }
}
