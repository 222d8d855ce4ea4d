/*
 * Derives a storage key by adding a prefix, e.g. "token" becomes "after_crypto_token".
 */
package com.meituan.banma.databoard.crypto;

public class CryptoKeyGenerator {
    public static String buildCryptoKey(String key) {
        return "after_crypto_" + key;
    }
}
