/*
 * Reads bytes into the buffer for the given virtual channel, returning an int; it may throw
 * IOException.
 */
package com.dianping.nvtunnelkit.conn;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface DataReader {

    int read(ByteBuffer buffer, int virtualChannel) throws IOException;

}
