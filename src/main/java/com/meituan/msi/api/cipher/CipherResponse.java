package com.meituan.msi.api.cipher;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of encrypt / decrypt: the processed text.
 */
@MsiSupport
public class CipherResponse {
    public String result;
}
