/*
 * Elliptic-curve key agreement against a fixed peer public key, supplied directly or picked by
 * environment. openSession creates a Session that generates a fresh key pair. Its public key bytes
 * go to the peer, and agree combines the session's private key with the peer's encoded public key,
 * then passes the raw secret through Hkdf to get a 16-byte key. The stored peer key also verifies
 * signatures, and encryption delegates to the AES-GCM data cipher.
 */
package com.sankuai.meituan.tte;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import javax.crypto.KeyAgreement;

class KeyAgreementAlgECDH implements KeyAgreementAlg {
    private static final String INFO_LABEL = "";
    private static final int KEY_LENGTH = 16; // 128 bits

    private final byte[] publicKey;

    public KeyAgreementAlgECDH(byte[] pubkeyBytes) {
        this.publicKey = pubkeyBytes;
    }

    /**
     * PROD selects the first embedded key and every other environment selects the second.
     */
    public static KeyAgreementAlgECDH forEnvironment(TTE.Env env) {
        byte[] pubKeyBase64Bytes = (TTE.Env.PROD == env) ?
                Util.base64Decode("") :
                Util.base64Decode("");
        return new KeyAgreementAlgECDH(pubKeyBase64Bytes);
    }

    @Override
    public byte[] aesGcmEncrypt(byte[] key, byte[] plainText) throws Exception {
        return TTE.DataCipher.AES_GCM.getCipher().encrypt(key, plainText);
    }

    @Override
    public byte[] getPeerPublicKeyBytes() {
        return publicKey;
    }

    @Override
    public boolean verifySignature(byte[] message, byte[] signature) throws Exception {
        // The peer key is decoded again on each call, by curve name rather than from a session's
        // parameters.
        PublicKey pubkey = ECUtil.decodePublicKeyByCurveName(publicKey, "");
        Signature signatureAlgorithm = Signature.getInstance("");
        signatureAlgorithm.initVerify(pubkey);
        signatureAlgorithm.update(message);
        return signatureAlgorithm.verify(signature);
    }

    @Override
    public Session openSession() throws Exception {
        return new Session();
    }

    @Override
    public String name() {
        return "";
    }

    /**
     * A Session is an inner class, and each one owns its own freshly generated key pair.
     */
    class Session implements KeyAgreementAlg.Session {
        private final KeyPair keyPair;

        public Session() throws GeneralSecurityException {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("");
            keyGen.initialize(new ECGenParameterSpec(""));
            keyPair = keyGen.generateKeyPair();
        }

        @Override
        public byte[] agree(byte[] publicKeyBytes) throws IllegalStateException {
            try {
                // The peer key is decoded with this key pair's curve parameters, so the peer must
                // use the same curve.
                ECParameterSpec ecParameters = ((ECKey) keyPair.getPrivate()).getParams();
                PublicKey remotePublicKey = ECUtil.decodePublicKey(publicKeyBytes, ecParameters);

                KeyAgreement ka = KeyAgreement.getInstance("");
                ka.init(keyPair.getPrivate());
                ka.doPhase(remotePublicKey, true);

                byte[] sharedSecret = ka.generateSecret();

                // The label bytes go in the salt position and null is passed as info. The output
                // is cut to KEY_LENGTH, 16 bytes.
                return Hkdf.hkdf("HmacSha256", sharedSecret, INFO_LABEL.getBytes(), null, KEY_LENGTH);
            } catch (Throwable e) {
                // Any failure, including decoding and derivation errors, is wrapped as
                // IllegalStateException, as the interface declares.
                throw new IllegalStateException("ecdh key agreement error", e);
            }
        }

        @Override
        public byte[] getPublicKeyBytes() {
            return ECUtil.encodePublicKey((ECPublicKey) keyPair.getPublic());
        }

        @Override
        public void close() throws Exception {

        }
    }
}
