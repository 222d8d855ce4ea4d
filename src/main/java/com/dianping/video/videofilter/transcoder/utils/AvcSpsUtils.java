/*
 * Reads an SPS buffer's byte at absolute index zero, leaving its position unchanged.
 */
package com.dianping.video.videofilter.transcoder.utils;

import java.nio.ByteBuffer;

public class AvcSpsUtils {
    // 返回 sps rbsp 的第一个字节
    public static byte getNalHeader(ByteBuffer spsRbspByteBuffer) {
        return spsRbspByteBuffer.get(0);
    }
}
