/*
 * Forwards file-encryption calls to the host's ICrypto plugin registered under the crypto key.
 * Where none is available, it answers as if there were no encryption: no file is encrypted,
 * lengths and streams pass through unchanged, and cryptFile fails. getInstance builds the single
 * proxy lazily and looks up its target once.
 */
package com.sankuai.xm.integration.crypto;

import com.sankuai.xm.integration.BaseProxy;
import com.sankuai.xm.integration.ProxyManager;

/**
 * The app's file encryption as the SDK reaches it. Without one plugged in (manifest key
 * {@link ProxyManager#CRYPTO_KEY}), no file counts as encrypted and none is to be.
 */
public class CryptoProxy extends BaseProxy<ICrypto> {
    /**
     * volatile, so double-checked locking publishes a fully set-up proxy.
     */
    private static volatile CryptoProxy instance;

    public static CryptoProxy getInstance() {
        if (instance == null) {
            synchronized (CryptoProxy.class) {
                if (instance == null) {
                    CryptoProxy proxy = new CryptoProxy();
                    // The target is set before the proxy is published, so no thread sees it before
                    // the lookup.
                    proxy.setTarget(ProxyManager.<ICrypto>getProxy(ProxyManager.CRYPTO_KEY));
                    instance = proxy;
                }
            }
        }
        return instance;
    }

    public boolean isEncrypted(String path) {
        return isAvailable() && target.isEncrypted(path);
    }

    public boolean shouldEncrypt(String path) {
        return isAvailable() && target.shouldEncrypt(path);
    }

    public String getTempPath(String path) {
        // For example, "a/b.jpg" becomes "a/b.jpg.tmp".
        return isAvailable() ? target.getTempPath(path) : path + ".tmp";
    }

    public int cryptFile(String src, String dst, int mode) {
        // ICrypto treats 0 as success, so -1 reports that nothing was written.
        return isAvailable() ? target.cryptFile(src, dst, mode) : -1;
    }

    public long getFileLength(String path, int mode) {
        // This is the plain on-disk length; File.length gives 0 for a missing file.
        return isAvailable() ? target.getFileLength(path, mode) : new java.io.File(path).length();
    }

    public long getEncryptedSize(long size, int mode) {
        return isAvailable() ? target.getEncryptedSize(size, mode) : size;
    }

    public java.io.OutputStream encryptOutputStream(java.io.OutputStream out, int mode) {
        return isAvailable() ? target.encryptOutputStream(out, mode) : out;
    }

    public java.io.InputStream wrapInputStream(java.io.InputStream in, int mode) {
        return isAvailable() ? target.wrapInputStream(in, mode) : in;
    }
}
