package com.bellevo.crypto;

/**
 * A digest, HMAC and key-derivation cipher; each algorithm (e.g. SM3) is a subclass.
 */
public abstract class CGCipher {

    public abstract byte[] digest(byte[] message);

    public abstract byte[] hmac(byte[] key, byte[] message);

    public abstract byte[] hkdf(byte[] key, byte[] metadata, int outputKeyLen);
}
