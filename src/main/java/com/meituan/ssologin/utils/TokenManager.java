/*
 * Encrypts and decrypts strings with MTGuard AES, using key bytes built from a string literal and
 * Base64 without line wraps for the stored text. Both methods return "" for empty input or on any
 * exception, which they log. Round trip: decrypt(encrypt(s)) returns s when both calls succeed.
 */
package com.meituan.ssologin.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.ssologin.entity.AppInfo;

public class TokenManager {
    private String salt;
    private String deviceKey = "";

    public static final String ALGORITHM_AES = "AES";

    public TokenManager() {
        this("");
    }

    public String decrypt(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        try {
            // The byte-to-String conversions here and in encrypt use the platform default charset,
            // so both sides agree only on the same charset.
            byte[] bytes = MTGuard.decryptAES(Base64.decode(msg, Base64.NO_WRAP), "aesKey".getBytes(), ALGORITHM_AES);
            return new String(bytes);
        } catch (Exception e) {
            Utils.logException(e);
            return "";
        }
    }

    public String encrypt(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        try {
            return Base64.encodeToString(MTGuard.encryptAES(msg.getBytes(), "aesKey".getBytes(), ALGORITHM_AES), Base64.NO_WRAP);
        } catch (Exception e) {
            Utils.logException(e);
            return "";
        }
    }

    public TokenManager(String salt) {
        this.salt = salt;
        // deviceKey is the SHA-256 hex of device id plus salt. If sha256Hex returns empty, it
        // falls back to the raw concatenation; the no-argument constructor uses an empty salt.
        String sha256Key = Utils.sha256Hex(AppInfo.getInstance().getDeviceId() + salt);
        if (!TextUtils.isEmpty(sha256Key)) {
            deviceKey = sha256Key;
        } else {
            // 如果为空使用备用方案
            deviceKey = AppInfo.getInstance().getDeviceId() + salt;
        }
    }
}
