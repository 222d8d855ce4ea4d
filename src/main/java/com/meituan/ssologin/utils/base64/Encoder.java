/*
 * Generic encoding contract on Object, for implementations that accept several input types.
 */
package com.meituan.ssologin.utils.base64;

public interface Encoder {
    Object encode(Object obj) throws Exception;
}
