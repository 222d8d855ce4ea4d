/*
 * Zstandard variant of BaseCompressionAlgorithm, using the zstd-jni one-shot calls on UTF-8 bytes.
 */
package com.sankuai.saas.biz.push.operation.print.algorithm;

import com.github.luben.zstd.Zstd;

import java.nio.charset.StandardCharsets;

public class ZstdUtils extends BaseCompressionAlgorithm{
    @Override
    byte[] compressToBytes(String data) throws Exception {
        return Zstd.compress(data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    String decompressBytes(byte[] compressedData) throws Exception {
        // The output buffer is sized from the content size stored in the compressed frame, and the
        // whole buffer becomes the string.
        long originalSize = Zstd.decompressedSize(compressedData);
        byte[] decompressedData = new byte[(int) originalSize];
        Zstd.decompress(decompressedData, compressedData);
        return new String(decompressedData, StandardCharsets.UTF_8);
    }
}
