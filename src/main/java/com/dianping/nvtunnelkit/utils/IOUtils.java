/*
 * Static ByteBuffer and stream helpers: allocation guarded by a size cap, a close that logs
 * IOException instead of throwing, and a copy between buffers limited by the output's free space.
 */
package com.dianping.nvtunnelkit.utils;

import com.dianping.nvtunnelkit.exception.DataSizeLimitException;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IOUtils {

    public static ByteBuffer allocateLimitedBuffer(int length, int limit) throws DataSizeLimitException {
        // A length equal to limit is allowed; only a larger one throws.
        if (length > limit) {
            throw new DataSizeLimitException("expected buffer size > " + limit, length);
        }
        return ByteBuffer.allocate(length);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    public static void transferBytes(ByteBuffer short2ByteMapBuffer, ByteBuffer outputBuffer) {
        if (short2ByteMapBuffer != null && outputBuffer != null) {
            int remainLength = short2ByteMapBuffer.remaining();
            int outputRemain = outputBuffer.remaining();
            // Copies min(source remaining, output remaining) bytes; with 10 left and 4 free, the
            // source limit is narrowed to position+4, 4 bytes move, the old limit is restored and
            // 6 remain. A null buffer on either side copies nothing.
            if (outputRemain >= remainLength) {
                outputBuffer.put(short2ByteMapBuffer);
            } else {
                int limit = short2ByteMapBuffer.limit();
                ((Buffer) short2ByteMapBuffer).limit(short2ByteMapBuffer.position() + outputRemain);
                outputBuffer.put(short2ByteMapBuffer);
                ((Buffer) short2ByteMapBuffer).limit(limit);
            }

        }
    }
}
