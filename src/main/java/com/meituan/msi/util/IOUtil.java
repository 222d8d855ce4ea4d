package com.meituan.msi.util;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stream and buffer helpers of the MSI APIs.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /** The remaining bytes of the buffer; its position is left where it was. */
    public static byte[] toByteArray(ByteBuffer buffer) {
        if (buffer == null) {
            return new byte[0];
        }
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    /** Closes each non-null resource, ignoring failures. */
    public static void closeQuietly(Closeable... resources) {
        if (resources == null) {
            return;
        }
        for (Closeable resource : resources) {
            if (resource != null) {
                try {
                    resource.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
