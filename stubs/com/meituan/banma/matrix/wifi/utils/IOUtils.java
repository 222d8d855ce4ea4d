// Stand-in for the IoT link SDK's stream helpers.
package com.meituan.banma.matrix.wifi.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

    /** The most bytes copyStreamCapped copies. */
    public static final int MAX_COPY_BYTES = 1024 * 1024;

    private IOUtils() {
    }

    /** Copies the stream up to MAX_COPY_BYTES and returns how many bytes were copied. */
    public static int copyStreamCapped(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int total = 0;
        int n;
        while (total < MAX_COPY_BYTES && (n = in.read(buffer, 0, Math.min(buffer.length, MAX_COPY_BYTES - total))) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
