/*
 * Performs authenticated AES-GCM encryption with a caller-supplied key, a fresh 12-byte random IV
 * per message and a 128-bit tag. encrypt emits one IV-length byte, the IV, then ciphertext with
 * tag; decrypt parses that same layout, so the two work as a pair. The string methods use the raw
 * bytes of a key string, Base64-encode or decode the buffer, and refuse keys or data that
 * StringUtils.isEmpty reports empty. Each thread reuses its own Cipher from a ThreadLocal,
 * re-initialized on every call.
 */
package com.sankuai.ng.commonutils;

import com.sankuai.common.utils.Base64;
import java.nio.ByteBuffer;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES/GCM/NoPadding算法加解密
 */
public final class AesGcmEncryption {
    private static final String GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int GCM_TAG_BITS = 128;
    private static final int IV_LENGTH = 12;
    private static final int FLAGS = 0;

    private final SecureRandom random;
    private final Provider provider;

    /**
     * Cipher objects are not thread-safe, so each thread gets its own, created lazily and then
     * reused.
     */
    private ThreadLocal<Cipher> cipherHolder = new ThreadLocal<>();

    public AesGcmEncryption() {
        this(new SecureRandom());
    }

    private Cipher getCipher() {
        Cipher cipher = cipherHolder.get();
        if (cipher == null) {
            try {
                // Uses the injected provider when one was given, otherwise the platform default;
                // any lookup failure becomes an IllegalStateException.
                if (provider != null) {
                    cipher = Cipher.getInstance(GCM_TRANSFORMATION, provider);
                } else {
                    cipher = Cipher.getInstance(GCM_TRANSFORMATION);
                }
                cipherHolder.set(cipher);
                return cipherHolder.get();
            } catch (Exception ex) {
                throw new IllegalStateException("could not get cipher instance", ex);
            }
        }
        return cipher;
    }

    public AesGcmEncryption(SecureRandom random) {
        this(random, null);
    }

    public AesGcmEncryption(SecureRandom random, Provider provider) {
        this.random = random;
        this.provider = provider;
    }

    public int getIvLength(int flags) {
        return flags == 0 ? 16 : 32;
    }

    public String decryptString(String encryptionKey, String encryptAvl) throws Exception {
        if (StringUtils.isEmpty(encryptionKey) || StringUtils.isEmpty(encryptAvl)) {
            throw new IllegalArgumentException("rawEncryptionKey or encryptedData can not be null");
        }
        // Key bytes come straight from the string in the default charset, so a 16-character ASCII
        // key gives an AES-128 key; other byte lengths than 16, 24 or 32 fail inside decrypt.
        byte[] byteArray = decrypt(encryptionKey.getBytes(), Base64.decode(encryptAvl), null);
        return new String(byteArray);
    }

    public byte[] decrypt(byte[] key, byte[] encryptedData, byte[] aad) throws Exception {
        try {
            // 数据格式：IV长度(1字节) + IV + 密文
            ByteBuffer bb = ByteBuffer.wrap(encryptedData);
            // The first byte is read as a signed length, 12 for data from encrypt here; a byte
            // above 127 reads negative, and that failure, like too few bytes after it, is wrapped
            // below.
            byte[] iv = new byte[bb.get()];
            bb.get(iv);
            byte[] ciphertext = new byte[bb.remaining()];
            bb.get(ciphertext);
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(GCM_TAG_BITS, iv));
            if (aad != null) {
                cipher.updateAAD(aad);
            }
            // The remaining bytes are ciphertext plus the 16-byte tag, which doFinal checks; a
            // wrong key, an altered byte or a different aad makes it throw.
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            // Every failure, including a tag mismatch, is rethrown as a plain Exception with the
            // cause attached.
            throw new Exception("could not decrypt", e);
        }
    }


    public String encryptString(String encryptionKey, String avl) throws Exception {
        if (StringUtils.isEmpty(encryptionKey) || StringUtils.isEmpty(avl)) {
            throw new IllegalArgumentException("rawEncryptionKey or rawData can not be null");
        }
        byte[] encryptedNonce = encrypt(encryptionKey.getBytes(), avl.getBytes(), null);
        return Base64.encode(encryptedNonce);
    }

    public byte[] encrypt(byte[] key, byte[] nonce, byte[] aad) throws Exception {
        // Checked before the try, so a short key surfaces as IllegalArgumentException rather than
        // the wrapped failure; a 20-byte key passes this check but is rejected by cipher.init.
        if (key.length < 16) {
            throw new IllegalArgumentException("key length must be longer than 16 bytes");
        }

        try {
            // 每次加密使用新的随机IV，IV随密文一并输出
            byte[] iv = new byte[IV_LENGTH];
            (random != null ? random : new SecureRandom()).nextBytes(iv);
            // A fresh IV on each call also keeps the reused per-thread Cipher from being
            // initialized again with the same key and IV, which GCM encryption refuses.
            Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(GCM_TAG_BITS, iv));
            if (aad != null) {
                cipher.updateAAD(aad);
            }
            byte[] ciphertext = cipher.doFinal(nonce);
            // Example: a 5-byte plaintext yields 21 bytes from doFinal (5 data plus 16 tag), so
            // the buffer holds 1 + 12 + 21 = 34 bytes.
            ByteBuffer bb = ByteBuffer.allocate(1 + iv.length + ciphertext.length);
            bb.put((byte) iv.length);
            bb.put(iv);
            bb.put(ciphertext);
            return bb.array();

        } catch (Exception e) {
            throw new Exception("could not encrypt", e);
        }
    }
}
