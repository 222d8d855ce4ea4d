/*
 * Byte-array encoding contract that narrows the generic Object-based Encoder to bytes.
 */
package com.meituan.ssologin.utils.base64;

public interface BinaryEncoder extends Encoder {
    byte[] encodeBytes(byte[] bytes) throws Exception;
}
