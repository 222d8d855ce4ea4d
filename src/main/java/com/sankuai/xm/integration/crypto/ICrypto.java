// The IM SDK integration point where the host app plugs in its encryption.
package com.sankuai.xm.integration.crypto;

public interface ICrypto {
    /** Whether the file at path is stored encrypted. */
    boolean isEncrypted(String path);

    /** Whether a file written at path is to be encrypted. */
    boolean shouldEncrypt(String path);

    /** A path beside the file for its plain or encrypted copy. */
    String getTempPath(String path);

    /** Mode 1 decrypts src into dst, mode 2 encrypts it; 0 on success. */
    int cryptFile(String src, String dst, int mode);
}
