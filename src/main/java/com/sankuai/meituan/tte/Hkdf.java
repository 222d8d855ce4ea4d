/*
 * Derives key material with HMAC-based extract-then-expand. First the MAC is keyed with the salt
 * over the input keying material to get a pseudorandom key. Then chained MAC blocks keyed by that
 * pseudorandom key are concatenated until the requested length is filled. deriveKeyWithSalt is a
 * wrapper that uses the public and private key bytes together as the input.
 */
package com.sankuai.meituan.tte;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final public class Hkdf {
    public static byte[] deriveKeyWithSalt(byte[] publicKey, byte[] privateKey, String macAlgo, byte[] salt, byte[] info, int length) throws GeneralSecurityException {
        // The input keying material is publicKey followed by privateKey, so swapping them changes
        // the derived key.
        return hkdf(macAlgo, Util.concat(publicKey, privateKey), salt, info, length);
    }

    public static byte[] hkdf(String macAlgo, byte[] ikm, byte[] salt, byte[] info, int length) throws GeneralSecurityException {
        Mac extractor = Mac.getInstance(macAlgo);
        // The expand counter is a single byte, so output is capped at 255 blocks; for a 32-byte
        // MAC that is 8160 bytes.
        if (length > 255 * extractor.getMacLength()) {
            throw new GeneralSecurityException("size too large");
        }

        // step 1. extract phase
        // prk = hmac-hash(salt, ikm)
        if (salt == null || salt.length == 0) {
            // salt is not provided, use '\x00' until hash length is reached
            salt = new byte[extractor.getMacLength()];
        }

        SecretKeySpec skSpec = new SecretKeySpec(salt, macAlgo);
        extractor.init(skSpec);
        byte[] prk = extractor.doFinal(ikm);

        // step 2. expand phase
        byte[] okm = new byte[length];
        byte[] tmp = new byte[0];

        // The same Mac instance is re-keyed with the pseudorandom key for every expand block.
        skSpec = new SecretKeySpec(prk, macAlgo);
        extractor.init(skSpec);
        int cur = 0;

        // T = T(1) + T(2) + ... + T(N)
        // T(i) = hmac(prk, T(i-1) | info | Byte(i))
        for (int i = 1; ; ++i) {
            // On the first pass tmp is empty, so block 1 is the MAC of info followed by the
            // counter byte 1.
            extractor.update(tmp);
            extractor.update(info);

            extractor.update((byte) (i & 0xFF));
            tmp = extractor.doFinal();

            // For example, with length 16 and a 32-byte MAC, the first block already reaches the
            // target, so only its first 16 bytes are copied and the loop stops. A length of 0
            // copies nothing and stops after one block.
            if (tmp.length + cur < length) {
                System.arraycopy(tmp, 0, okm, cur, tmp.length);
                cur += tmp.length;
            } else {
                System.arraycopy(tmp, 0, okm, cur, length - cur);
                break;
            }
        }

        return okm;
    }

    /**
     * The private constructor prevents instantiation, since only static methods are offered.
     */
    private Hkdf() {
    }
}
