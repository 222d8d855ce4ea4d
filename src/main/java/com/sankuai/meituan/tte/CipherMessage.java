/*
 * Packs an encrypted key and its ciphertext into one big-endian byte layout and parses that layout
 * back. The layout is a version byte, a three-byte magic, a key-type byte, then a length-prefixed
 * key and a length-prefixed ciphertext.
 */
package com.sankuai.meituan.tte;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * CipherMessage ：把密文和密钥打包在一起，方便传输和存储
 * <p>
 * 版本      魔数      密钥类型  key长度     key密文  密文长度    密文
 * [1字节]   [3字节]  [1字节]  [4字节]     ...    [4字节]     ...
 */
class CipherMessage {
    public byte version;
    public int keyType;
    public byte[] encryptedKey;
    public byte[] cipherText;

    final private static byte[] MAGIC = new byte[]{0x4b, 0x4d, 0x53};

    public CipherMessage() {

    }

    public byte[] toBytes() {
        // Both byte arrays must be non-null. For example, a 32-byte key and 100-byte ciphertext
        // give 1+3+1+4+32+4+100 = 145 bytes.
        byte[] result = ByteBuffer.allocate(1 + MAGIC.length + 1 + 4 + encryptedKey.length + 4 + cipherText.length)
                .order(ByteOrder.BIG_ENDIAN)
                .put(version)
                .put(MAGIC)
                .put((byte) keyType)
                .putInt(encryptedKey.length)
                .put(encryptedKey)
                .putInt(cipherText.length)
                .put(cipherText)
                .array();

        return result;
    }

    public CipherMessage(byte[] buf) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(buf)
                .order(ByteOrder.BIG_ENDIAN);

        version = buffer.get();

        // The three comparisons short-circuit, so a mismatch stops reading at the first differing
        // byte.
        if (buffer.get() != CipherMessage.MAGIC[0] ||
                buffer.get() != CipherMessage.MAGIC[1] ||
                buffer.get() != CipherMessage.MAGIC[2]) {
            throw new IllegalArgumentException("magic number does not match");
        }

        // This is a signed byte widened to int, so a written value of 128 or more reads back
        // negative.
        keyType = buffer.get();

        int edkLen = buffer.getInt();
        // The length is checked against the bytes left so that a forged length cannot allocate an
        // oversized array. A buffer too short for the fixed fields throws from ByteBuffer instead.
        if (edkLen > buffer.limit() - buffer.position()) {
            throw new IllegalArgumentException("edk len too large");
        }

        encryptedKey = new byte[edkLen];
        buffer.get(encryptedKey);

        int cipherTextLen = buffer.getInt();
        if (cipherTextLen > buffer.limit() - buffer.position()) {
            throw new IllegalArgumentException("cipher text len too large");
        }

        cipherText = new byte[cipherTextLen];
        buffer.get(cipherText);
    }
}
