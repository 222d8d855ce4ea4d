package com.meituan.android.yoda.xxtea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Opens what the verification server sends under XXTEA (the verify pages' hints): Base64 text,
 * keyed by the request code. Text that is not such a cipher gives null.
 */
public final class NineDiagramEncryption {
    private NineDiagramEncryption() {
    }

    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] plain = XXTEA.decrypt(Base64.decode(data, Base64.DEFAULT), key);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
