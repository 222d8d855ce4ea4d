/*
 * XORs bytes with a one-byte key, in place. It works on an array range, a ByteBuffer range, or a
 * whole stream copied to another stream or file. Every path ends in xorBytesInRange, which clamps
 * the range and flips each byte, so applying the same key twice restores the input. xorFile opens
 * both files and passes them to xorStream, whose try-with-resources closes both streams through
 * their buffered wrappers.
 */
package com.meituan.dio.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class XorUtil {

    /**
     * Chunk size for each read and write in xorStream.
     */
    private static final int BUFFER_SIZE = 8192;

    public static ByteBuffer xorByteBuffer(final ByteBuffer bytes, final int offset, final int count, final byte key) {
        if (bytes == null) {
            return null;
        }
        // offset and count are absolute buffer indices bounded by limit, not position. For
        // example, limit 10, offset 6 and count 8 give realCount 4. A negative offset moves to 0
        // without shrinking count.
        if (count > 0 && offset < bytes.limit()) {
            int start = offset >= 0 ? offset : 0;
            int realCount = start + count <= bytes.limit() ? count : (bytes.limit() - start);
            try {
                // arrayOffset shifts the start so that index 0 of a sliced buffer maps onto the
                // right array slot.
                xorBytesInRange(bytes.array(), bytes.arrayOffset() + start, realCount, key);
            } catch (UnsupportedOperationException e) {
                // No accessible backing array: copy the range out, xor it and write it back
                int oldPosition = bytes.position();
                // The position is saved and restored, so the caller sees no change other than the
                // bytes themselves.
                byte[] dst = new byte[realCount];

                bytes.position(start);
                bytes.get(dst);

                xorBytesInRange(dst, 0, realCount, key);

                bytes.position(start);
                bytes.put(dst);

                bytes.position(oldPosition);
            }
        }
        return bytes;
    }

    public static void xorFile(File file, File output, byte key) throws IOException {
        if (file == null || output == null) {
            throw new FileNotFoundException();
        }

        InputStream is = new FileInputStream(file);
        OutputStream os;
        try {
            os = new FileOutputStream(output);
        } catch (IOException e) {
            // When the output cannot be opened, the already opened input is closed before
            // rethrowing. After this point xorStream closes both streams.
            is.close();
            throw e;
        }
        xorStream(is, os, key);
    }

    public static void xorStream(InputStream is, OutputStream os, byte key) throws IOException {
        if (is == null || os == null) {
            throw new NullPointerException("inputStream can't be null");
        }

        try (BufferedInputStream bis = new BufferedInputStream(is);
             BufferedOutputStream bos = new BufferedOutputStream(os)
        ) {
            int len;
            byte[] bytes = new byte[BUFFER_SIZE];

            // Only the len bytes actually read are XORed and written, so a short final read emits
            // no stale buffer content.
            while ((len = bis.read(bytes)) != -1) {
                xorBytesInRange(bytes, 0, len, key);
                bos.write(bytes, 0, len);
            }

            bos.flush();
        }
    }

    public static byte[] xorBytesInRange(final byte[] bytes, final int offset, final int count, final byte key) {
        if (bytes == null) {
            return null;
        }
        // Uses the same clamping as xorByteBuffer, but against the array length, and returns the
        // same array.
        if (count > 0 && offset < bytes.length) {
            int realOffset = offset >= 0 ? offset : 0;
            int realCount = realOffset + count <= bytes.length ? count : (bytes.length - realOffset);

            // The loop is unrolled to eight bytes per iteration, with the rest done singly.
            // realCount 19 gives 2 blocks covering 16 bytes, then 3 tail bytes.
            int loopCount = realCount / 8;
            for (int i = realOffset, j = 0; j < loopCount; ++j, i += 8) {
                bytes[i] ^= key;
                bytes[i + 1] ^= key;
                bytes[i + 2] ^= key;
                bytes[i + 3] ^= key;

                bytes[i + 4] ^= key;
                bytes[i + 5] ^= key;
                bytes[i + 6] ^= key;
                bytes[i + 7] ^= key;
            }
            for (int i = realOffset + loopCount * 8; i < realOffset + realCount; ++i) {
                bytes[i] ^= key;
            }
        }
        return bytes;
    }

    public static byte[] xorBytes(final byte[] bytes, final byte key) {
        if (bytes == null) {
            return null;
        }
        return xorBytesInRange(bytes, 0, bytes.length, key);
    }
}
