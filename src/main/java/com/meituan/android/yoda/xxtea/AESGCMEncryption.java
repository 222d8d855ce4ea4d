package com.meituan.android.yoda.xxtea;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the SDK's uploads: the data key dk (Base64) encrypts, the encrypted key edk is
 * bound to the data as associated data; the output is the 12-byte IV followed by the cipher text
 * and its 16-byte tag.
 */
public class AESGCMEncryption {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public byte[] encrypt(byte[] data, String edk, String dk) throws Exception {
        byte[] key = java.util.Base64.getDecoder().decode(dk);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        if (edk != null) {
            cipher.updateAAD(edk.getBytes(StandardCharsets.UTF_8));
        }
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }
}
