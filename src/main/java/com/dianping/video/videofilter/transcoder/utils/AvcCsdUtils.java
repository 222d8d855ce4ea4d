/*
 * Pulls the SPS payload out of a MediaFormat's csd-0 buffer. The bytes are copied and a leading
 * three- or four-byte start code is skipped. The next byte is checked against the accepted header
 * values, and the rest is returned as a slice. Malformed input ends in an IllegalStateException.
 */
package com.dianping.video.videofilter.transcoder.utils;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvcCsdUtils {

    private static final byte[] START_CODE_3 = {0x00, 0x00, 0x01};
    private static final byte[] START_CODE_4 = {0x00, 0x00, 0x00, 0x01};

    private static final byte NAL_TYPE_SPS_A = 0x67;
    private static final byte NAL_TYPE_SPS_B = 0x27;
    private static final byte NAL_TYPE_SPS_C = 0x47;

    /**
     * Throws, so the class cannot be instantiated even through reflection.
     */
    private AvcCsdUtils() {
        throw new RuntimeException();
    }

    // 从 csd-0 中获取 sps rbsp
    public static ByteBuffer extractSpsBuffer(MediaFormat inMediaFormat) {
        // The read-only view has its own position, so copying from it leaves the position of the
        // format's csd-0 buffer untouched.
        ByteBuffer csd0ByteBuffer = inMediaFormat.getByteBuffer("csd-0").asReadOnlyBuffer();
        ByteBuffer spsBufferWithStartCode = ByteBuffer.allocate(csd0ByteBuffer.limit()).order(csd0ByteBuffer.order());
        spsBufferWithStartCode.put(csd0ByteBuffer);
        // Flip sets the limit to the copied length and rewinds to zero, so the start-code scan
        // begins at the first copied byte.
        spsBufferWithStartCode.flip();
        skipStartCode(spsBufferWithStartCode);
        byte nalType = spsBufferWithStartCode.get();
        if (nalType != NAL_TYPE_SPS_A && nalType != NAL_TYPE_SPS_B && nalType != NAL_TYPE_SPS_C) {
            throw new IllegalStateException("Got non SPS NAL data.");
        }
        // The slice starts just after the header byte and ends at the copied length.
        return spsBufferWithStartCode.slice();
    }

    /**
     * Advances past a start code at the buffer position. For example, 00 00 00 01 fails the
     * three-byte test, so a fourth byte is read and the four-byte pattern matches. Too few bytes
     * raise BufferUnderflowException.
     */
    private static void skipStartCode(ByteBuffer byteBuffer) {
        byte[] startCode3 = new byte[3];
        byteBuffer.get(startCode3);
        if (Arrays.equals(startCode3, START_CODE_3)) {
            // it's 3 bytes startcode, do nothing
            return;
        }
        byte[] startCode4 = new byte[4];
        startCode4[0] = startCode3[0];
        startCode4[1] = startCode3[1];
        startCode4[2] = startCode3[2];
        startCode4[3] = byteBuffer.get();
        if (Arrays.equals(startCode4, START_CODE_4)) {
            // it's 4 bytes startcode
            return;
        }
        throw new IllegalStateException("AVC NAL start code does not found in csd.");
    }
}
