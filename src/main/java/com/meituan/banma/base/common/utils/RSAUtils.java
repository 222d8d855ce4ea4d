/*
 * Encrypts and decrypts text with RSA and PKCS#1 v1.5 padding, using only the embedded Base64
 * X.509 public key, which each call loads again. Input longer than one RSA block is cut into
 * chunks, each chunk goes through its own doFinal, and the outputs are joined. encrypt produces
 * Base64 without line wraps, and decrypt expects the same form. Any failure returns null rather
 * than throwing.
 */
package com.meituan.banma.base.common.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    private static final String ALGORITHM = "RSA";
    private static final int DECRYPT_BLOCK_SIZE = 128;
    private static final int ENCRYPT_BLOCK_SIZE = 117;
    private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrMEUyoDVSIsKq+p6n/Hiq1/4ncbSRUnrHHUdIgtlZldvD/WHfgLLiNP6+iFA23PcysPqkqk06pYSQQQ3IDfByBmbZsWJoW0A15G0V4UT9SIYEypLTMpWIZGGaVgcdH7xIXQyYM3n1zisleGmQ3xhz+UEKFePYTzd6QSnLrQ7X+wIDAQAB";

    public static String decrypt(String data) {
        try {
            PublicKey pubKey = loadPublicKey(ALGORITHM, publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; with a public key this recovers data produced with
            // the matching private key. Base64 flag 2 is NO_WRAP.
            cipher.init(2, pubKey);
            byte[] bytes = Base64.decode(data, 2);
            int length = bytes.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offset = 0;
            int i = 0;
            while (length - offset > 0) {
                byte[] cache;
                // Each slice of up to 128 bytes is treated as one ciphertext block, and offset is
                // recomputed as i * 128 after each block.
                if (length - offset > 128) {
                    cache = cipher.doFinal(bytes, offset, 128);
                } else {
                    cache = cipher.doFinal(bytes, offset, length - offset);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offset = i * 128;
            }
            byte[] decryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return new String(decryptedData, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String data) {
        try {
            PublicKey pubKey = loadPublicKey(ALGORITHM, publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(1, pubKey);
            byte[] plaintext = data.getBytes("UTF-8");
            int length = plaintext.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offset = 0;
            int i = 0;
            while (length - offset > 0) {
                byte[] cache;
                // 117 is 128 minus the 11 bytes of PKCS#1 v1.5 padding, the most plaintext one
                // block can hold; e.g. 300 UTF-8 bytes go in as 117, 117 and 66 and come out as
                // 384 bytes of ciphertext.
                if (length - offset > 117) {
                    cache = cipher.doFinal(plaintext, offset, 117);
                } else {
                    cache = cipher.doFinal(plaintext, offset, length - offset);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offset = i * 117;
            }
            byte[] encryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return new String(Base64.encode(encryptedData, 2));
        } catch (Exception e) {
            return null;
        }
    }

    private static PublicKey loadPublicKey(String algorithm, String encodedKey) throws Exception {
        // Decodes the NO_WRAP Base64 key into X.509 SubjectPublicKeyInfo bytes and builds the key
        // through KeyFactory for the given algorithm.
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.decode(encodedKey, 2)));
    }
}
