/*
 * Checked exception for cipher operations that carries a numeric error code alongside the usual
 * message and cause. The constants group the codes by range: -100xx for argument and key errors,
 * -101xx for key generation, parsing and agreement, -102xx for encryption, -103xx for decryption,
 * and -20000 for unknown errors. Every constructor takes the code last.
 */
package com.sankuai.meituan.tte;

import androidx.annotation.Nullable;

/**
 * 加密过程中的异常
 */
public class CipherException extends Exception {
    public static final int ERROR_INVALID_ARGUMENT = -10001;
    public static final int ERROR_INVALID_KEY = -10002;
    public static final int ERROR_KEY_GENERATION = -10100;      // 密钥生成失败
    public static final int ERROR_KEY_PARSING = -10101;         // 密钥解析失败
    public static final int ERROR_KEY_AGREEMENT = -10102;       // 密钥协商失败
    public static final int ERROR_ENCRYPTION = -10201;          // 加密失败
    public static final int ERROR_DECRYPTION = -10301;          // 解密失败

    public static final int ERROR_UNKNOWN = -20000;

    private final int code;

    public CipherException(int code) {
        this.code = code;
    }

    public CipherException(String message, int code) {
        super(message);
        this.code = code;
    }

    public CipherException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public CipherException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    @Nullable
    public String getMessage() {
        // This appends the code and a reference-document note to the base message. If no message
        // was given, string concatenation renders the null as "null".
        return super.getMessage() + "; code=" + code
                + "; 参考文档：https://km.example/page/1331071454";
    }
}
