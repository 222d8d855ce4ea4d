/*
 * Encrypts and decrypts strings with AESCrypto under one fixed key. Null or empty input returns an
 * empty string without calling AESCrypto, so both directions map empty to empty.
 */
package com.meituan.banma.databoard.crypto;

import android.text.TextUtils;

import com.sankuai.android.priest.AESCrypto;

public class CommonCryptoUtil {

    private static final String KEY = "YOUR_AES_KEY";


    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return AESCrypto.encrypt(KEY, value);
    }

    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return AESCrypto.decrypt(KEY, value);
    }

}
