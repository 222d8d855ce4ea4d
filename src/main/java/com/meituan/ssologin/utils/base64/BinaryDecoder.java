/*
 * Byte-array decoding contract that narrows the generic Object-based Decoder to bytes.
 */
package com.meituan.ssologin.utils.base64;

public interface BinaryDecoder extends Decoder {
    byte[] decodeBytes(byte[] bytes) throws Exception;
}
