/*
 * Validates arguments and passes SM3 digest, HMAC and HKDF requests to native methods. Each
 * override checks its inputs, throws an ErrorCode error if any is rejected, and only then calls
 * the matching native method; no state is shared.
 */
package com.bellevo.crypto;

public class CGCipherSM3 extends CGCipher {

    private native byte[] SM3_digest(byte[] message);

    private native byte[] SM3_hmac(byte[] key, byte[] message);

    private native byte[] SM3_hkdf(byte[] key, byte[] metadata, int outputKeyLen);

    @Override
    public byte[] digest(byte[] message) {
        // Empty messages are rejected as well as null ones, so a zero-length input can never be
        // digested.
        if (message == null || message.length == 0) {
            throw ErrorCode.newError("sm3 message input error");
        }
        return SM3_digest(message);
    }

    @Override
    public byte[] hmac(byte[] key, byte[] message) {
        // HMAC keys must be exactly 16 or 32 bytes, so a 24-byte key is rejected.
        if (key == null || ((key.length != 16 && key.length != 32))) {
            throw ErrorCode.newError("sm3 key input error");
        }
        if (message == null || message.length == 0) {
            throw ErrorCode.newError("sm3 message input error");
        }
        return SM3_hmac(key, message);
    }

    @Override
    public byte[] hkdf(byte[] key, byte[] metadata, int outputKeyLen) {
        // HKDF is stricter than hmac and accepts only 16-byte keys.
        if (key == null || key.length != 16) {
            throw ErrorCode.newError("sm3 key input error");
        }
        if (metadata == null || metadata.length == 0) {
            throw ErrorCode.newError("sm3 matedata input error");
        }
        if (outputKeyLen <= 0) {
            throw ErrorCode.newError("sm3 key length input error");
        }
        return SM3_hkdf(key, metadata, outputKeyLen);
    }

}
