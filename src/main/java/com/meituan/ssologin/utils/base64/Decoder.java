/*
 * Generic decoding contract on Object, for implementations that accept several input types.
 */
package com.meituan.ssologin.utils.base64;

public interface Decoder {
    Object decode(Object obj) throws Exception;
}
