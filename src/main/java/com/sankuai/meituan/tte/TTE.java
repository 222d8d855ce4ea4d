package com.sankuai.meituan.tte;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entry point of the transport encryption module. It is initialised once with the application
 * context and the time allowed for a key negotiation; {@link #create(Context, Config)} then builds
 * an instance that encrypts data for the server of the configured environment.
 */
public final class TTE {

    /**
     * Version byte written at the head of every {@link CipherMessage}.
     */
    private static final byte MESSAGE_VERSION = 1;

    private static volatile Context sContext;

    private static volatile long sTimeoutMillis;

    private final Context context;

    private final Config config;

    private TTE(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Keeps the application context (not the passed Activity) and the negotiation timeout in
     * milliseconds. A later call replaces both.
     */
    public static void init(Context context, long timeoutMillis) {
        sContext = context == null ? null : context.getApplicationContext();
        sTimeoutMillis = timeoutMillis;
    }

    /**
     * An instance for the given configuration; it keeps the application context.
     */
    public static TTE create(Context context, Config config) {
        Context app = context == null ? null : context.getApplicationContext();
        return new TTE(app != null ? app : context, config);
    }

    /**
     * Encrypts the data for the server: a one-off key pair of the cipher suite agrees a key with
     * the server's public key of the environment, the data is sealed with AES-GCM under that key,
     * and the message (this side's public key and the cipher text) comes back in Base64.
     */
    public String encrypt(byte[] plainText) throws CipherException {
        if (plainText == null) {
            throw new CipherException("plain text is null", CipherException.ERROR_INVALID_ARGUMENT);
        }
        KeyAgreementAlg alg = config.cipherSuite.keyAgreement(config.env);
        KeyAgreementAlg.Session session;
        try {
            session = alg.openSession();
        } catch (Exception e) {
            throw new CipherException(e, CipherException.ERROR_KEY_GENERATION);
        }
        try {
            byte[] key;
            try {
                key = session.agree(alg.getPeerPublicKeyBytes());
            } catch (IllegalStateException e) {
                throw new CipherException(e, CipherException.ERROR_KEY_AGREEMENT);
            }
            CipherMessage message = new CipherMessage();
            message.version = MESSAGE_VERSION;
            message.keyType = config.cipherSuite.keyType;
            message.encryptedKey = session.getPublicKeyBytes();
            try {
                message.cipherText = alg.aesGcmEncrypt(key, plainText);
            } catch (Exception e) {
                throw new CipherException(e, CipherException.ERROR_ENCRYPTION);
            }
            return Util.base64Encode(message.toBytes());
        } finally {
            Util.closeQuietly(session);
        }
    }

    /**
     * The server side whose public key the data is encrypted for.
     */
    public enum Env {
        PROD,
        TEST
    }

    /**
     * How the key is agreed; each suite's algorithm is made once per environment.
     */
    public enum CipherSuite {
        /**
         * ECDH key agreement, AES-GCM for the data.
         */
        FIPS(1) {
            @Override
            KeyAgreementAlg createKeyAgreement(Env env) {
                return KeyAgreementAlgECDH.forEnvironment(env);
            }
        };

        final int keyType;

        private final Cache<Env, KeyAgreementAlg> algorithms = new Cache<Env, KeyAgreementAlg>() {
            @Override
            protected KeyAgreementAlg create(Env env) {
                return createKeyAgreement(env);
            }
        };

        CipherSuite(int keyType) {
            this.keyType = keyType;
        }

        KeyAgreementAlg keyAgreement(Env env) {
            return algorithms.getOrCreate(env);
        }

        abstract KeyAgreementAlg createKeyAgreement(Env env);
    }

    /**
     * Encrypts data under a key.
     */
    public interface DataEncryptor {
        byte[] encrypt(byte[] key, byte[] plainText) throws GeneralSecurityException;
    }

    /**
     * The ciphers data is sealed with.
     */
    public enum DataCipher {
        /**
         * AES in GCM mode: a random 12-byte IV, then the cipher text with its 128-bit tag.
         */
        AES_GCM(new DataEncryptor() {
            private static final int IV_LENGTH = 12;
            private static final int TAG_BITS = 128;
            private final SecureRandom random = new SecureRandom();

            @Override
            public byte[] encrypt(byte[] key, byte[] plainText) throws GeneralSecurityException {
                byte[] iv = new byte[IV_LENGTH];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
                return Util.concat(iv, cipher.doFinal(plainText));
            }
        });

        private final DataEncryptor cipher;

        DataCipher(DataEncryptor cipher) {
            this.cipher = cipher;
        }

        public DataEncryptor getCipher() {
            return cipher;
        }
    }

    /**
     * Which server and cipher suite an instance works with, and the business it encrypts for.
     */
    public static final class Config {
        final Env env;
        final CipherSuite cipherSuite;
        final String bizName;

        private Config(Builder builder) {
            this.env = builder.env;
            this.cipherSuite = builder.cipherSuite;
            this.bizName = builder.bizName;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Env env = Env.PROD;
            private CipherSuite cipherSuite = CipherSuite.FIPS;
            private String bizName;

            public Builder setEnv(Env env) {
                this.env = env;
                return this;
            }

            public Builder setCipherSuite(CipherSuite cipherSuite) {
                this.cipherSuite = cipherSuite;
                return this;
            }

            public Builder setBizName(String bizName) {
                this.bizName = bizName;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
