/*
 * Helpers for the binary codec: the 7-bit variable-length size encoder used by BinaryPacker, and
 * reportParseError, which logs a monitor event with the error code and then throws.
 */
package com.dianping.nvbinarytunnel;

import androidx.annotation.NonNull;

import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.ext.Monitor;

public class BinaryUtil {
    public static final int ERROR_FLAG = 0;
    public static final int ERROR_BLOCK_OVERSIZE = 1;
    public static final int ERROR_FRAME_TOO_LONG = 2;
    /**
     * 0x0FFFFFFF = 268,435,455, the largest size that fits in four 7-bit groups.
     */
    private static final int MAX_LENGTH = 0x0FFFFFFF;

    private static final Exception decodeError = new Exception("VariableLength decode error");

    /**
     * Throws the shared decodeError for any non-empty input; only an empty array returns 0.
     */
    public static int rejectVariableLength(@NonNull byte[] encodedLength) throws Exception {
        if (encodedLength.length > 0) {
            byte b = encodedLength[0];
            throw decodeError;
        }
        return 0;
    }

    /**
     * Always throws, so callers need no return after calling it.
     */
    public static void reportParseError(String message, int errorCode) throws DataParseException {
        Monitor.getInstance().pv4(
                0L,
                "binary_tunnel_parse_error",
                0,
                2,
                errorCode,
                0,
                0,
                0,
                null,
                null,
                100
        );
        throw new DataParseException(message);
    }

    /**
     * Writes 7 bits per byte, low group first, with the high bit set on every byte but the last;
     * out needs room for four bytes. For example, 150 gives 0x96 then 0x01 and returns 2, and 0
     * gives one byte 0x00.
     */
    public static int encodeVariableLength(byte[] out, int length) {
        if (length < 0 || length > MAX_LENGTH) {
            return -1;
        }
        int idx = 0;
        do {
            byte b = (byte) (length & 0x7F);
            length >>>= 7;
            if (length != 0) {
                b |= 0x80;
            }
            out[idx++] = b;
        } while (length != 0);
        return idx;
    }
}
