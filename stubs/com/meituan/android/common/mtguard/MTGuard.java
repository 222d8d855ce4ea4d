// Stand-in for the security SDK (request signing and risk config), a native security engine: it has no
// signing keys here, so it signs nothing (no signature headers) and has no risk config. Its named
// encryption keys are made at random on first use and live only as long as the process.
package com.meituan.android.common.mtguard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class MTGuard {
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private static volatile android.content.Context appContext;

    private MTGuard() {
    }

    /**
     * Starts the engine for the app; there is no native engine here, it only keeps the context.
     */
    public static void init(android.app.Application application) {
        appContext = application;
        GuardContext.appContext = application;
    }

    private static synchronized SecretKey key(byte[] keyName) throws Exception {
        String name = new String(keyName, "UTF-8");
        SecretKey key = KEYS.get(name);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
            KEYS.put(name, key);
        }
        return key;
    }

    /**
     * Encrypts with the engine's key of that name, using the given cipher transformation.
     */
    public static byte[] encryptAES(byte[] data, byte[] keyName, String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key(keyName));
        return cipher.doFinal(data);
    }

    /**
     * Decrypts with the engine's key of that name; data from an earlier process fails to decrypt.
     */
    public static byte[] decryptAES(byte[] data, byte[] keyName, String algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key(keyName));
        return cipher.doFinal(data);
    }

    /**
     * The signature headers for a request; null, as there is no signing engine.
     */
    public static Map<String, String> requestSignatureForBabelV4(String method, String url, String userAgent,
                                                                 String contentEncoding, String contentType, byte[] data) {
        return null;
    }

    /**
     * The device fingerprint id; there is no fingerprint engine here, so the callback is told it
     * failed.
     */
    public static void deviceFingerprintID(android.content.Context context,
                                           com.meituan.android.common.dfingerprint.DFPIdCallBack callback) {
        if (callback != null) {
            callback.onFailed(-1, "no device fingerprint engine");
        }
    }

    /**
     * The device fingerprint data built from the provider's values; null, as there is no fingerprint
     * engine here.
     */
    public static String deviceFingerprintData(com.meituan.android.common.dfingerprint.DFPInfoProvider provider) {
        return null;
    }

    /**
     * The risk-control config JSON; null, as there is none.
     */
    public static String getRiskConfig() {
        return null;
    }

    /**
     * The device environment checks the verification's behaviour record reports: this host runs
     * no native checker, so it finds nothing (no emulator, root, hook, proxy...), and the dynamic
     * check result is empty.
     */
    public static String getEnvCheckDyn() {
        return "";
    }

    public static boolean isEmu() {
        return false;
    }

    public static boolean isRoot() {
        return false;
    }

    public static boolean hasMalware() {
        return false;
    }

    public static boolean isDarkSystem() {
        return false;
    }

    public static boolean isVirtualLocation() {
        return false;
    }

    public static boolean isRemoteCall() {
        return false;
    }

    public static boolean isSigCheckOK() {
        return true;
    }

    public static boolean inSandBox() {
        return false;
    }

    public static boolean isHook() {
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isProxy() {
        return false;
    }

    public static boolean isCameraHack() {
        return false;
    }

    /**
     * The device's signed user identity; null, as there is no native engine to make one here.
     */
    public static byte[] userIdentification() {
        return null;
    }
}
