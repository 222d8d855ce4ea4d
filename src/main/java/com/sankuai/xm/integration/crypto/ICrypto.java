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

    /** The length of the file as read through mode's stream (1: decrypted). */
    long getFileLength(String path, int mode);

    /** The size that size bytes take once encrypted in mode. */
    long getEncryptedSize(long size, int mode);

    /** A stream that encrypts what is written to out, in mode. */
    java.io.OutputStream encryptOutputStream(java.io.OutputStream out, int mode);

    /** A stream that reads in through mode (1: decrypts). */
    java.io.InputStream wrapInputStream(java.io.InputStream in, int mode);
}
