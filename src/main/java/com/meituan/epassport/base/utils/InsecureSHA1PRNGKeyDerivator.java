/*
 * Stateless and static-only: the private constructor blocks instances, and every call with the
 * same seed bytes and size returns equal bytes.
 */
package com.meituan.epassport.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由字符串种子确定性地派生密钥字节：对 (种子 + 4 字节大端计数器) 逐块做 SHA-1，拼接后截取所需长度。
 * 同一种子总得到同一密钥，仅用于本地存储的加解密；名字里的 Insecure 指它不是口令派生函数（无盐、无迭代）。
 */
public final class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        // A size of zero returns an empty array without hashing, and a negative size throws before
        // the digest is looked up.
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            int offset = 0;
            int counter = 0;
            while (offset < keySizeInBytes) {
                digest.reset();
                digest.update(seed);
                digest.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                byte[] block = digest.digest();
                // Each SHA-1 block is 20 bytes. For a 32-byte key, counter 0 fills bytes 0 to 19,
                // and counter 1 contributes only its first 12 bytes.
                int length = Math.min(block.length, keySizeInBytes - offset);
                System.arraycopy(block, 0, key, offset, length);
                offset += length;
                counter++;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 not available", e);
        }
        return key;
    }
}
