package com.meituan.msi.api.cipher;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of encrypt: the text, key, IV (AES) and the CipherType.
 */
@MsiSupport
public class EncryptParam {
    public String encryptStr;
    public String encryptKey;
    public String iv;
    public int encryptType;
}
