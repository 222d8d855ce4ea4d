/*
 * Converts text to a Base64 string of compressed bytes and back. Subclasses supply only the
 * byte-level compression, and both public methods return an empty string on any exception,
 * including null input.
 */
package com.sankuai.saas.biz.push.operation.print.algorithm;

import com.sankuai.common.utils.Base64;

public abstract class BaseCompressionAlgorithm {
    //压缩
    abstract byte[] compressToBytes(String data) throws Exception;
    //解压缩
    abstract String decompressBytes(byte[] compressedData) throws Exception;

    public String compress(String text) {
        try {
            byte[] data = compressToBytes(text);
            // Only gzip output uses the flag-2 encoder; decompress decodes every algorithm with
            // plain decode.
            if (this instanceof GzipUtils) {
                return Base64.encodeWithFlags(data, 2);
            }
            return Base64.encode(data);
        } catch (Exception e) {
            return "";
        }
    }

    public String decompress(String text) {
        try {
            return decompressBytes(Base64.decode(text));
        } catch (Exception e) {
            return "";
        }
    }
}
