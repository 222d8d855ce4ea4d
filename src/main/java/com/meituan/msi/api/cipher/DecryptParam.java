package com.meituan.msi.api.cipher;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of decrypt: the text, key, IV (AES) and the CipherType.
 */
@MsiSupport
public class DecryptParam {
    public String decryptStr;
    public String decryptKey;
    public String iv;
    public int decryptType;
}
