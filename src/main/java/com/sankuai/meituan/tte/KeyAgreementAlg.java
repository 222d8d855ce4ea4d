/*
 * Contract for a key-agreement scheme bound to a fixed peer public key. A Session supplies this
 * side's public key and turns the peer's public key into a shared key. The algorithm also verifies
 * the peer's signatures and encrypts with an agreed key.
 */
package com.sankuai.meituan.tte;

interface KeyAgreementAlg {
    interface Session extends AutoCloseable {
        /**
         * 获取公钥字节数组，另一方可以使用这个数组生成与这一方相同的密钥
         *
         * @return 公钥
         */
        byte[] getPublicKeyBytes();

        /**
         * 与对方协商密钥
         * @return 共享密钥
         * @throws IllegalStateException 密钥协议错误
         */
        byte[] agree(byte[] publicKeyBytes) throws IllegalStateException;
    }

    /**
     * 获取密钥协商算法名称
     */
    String name();

    /**
     * 开始一次密钥协商会话
     */
    Session openSession() throws Exception;

    /**
     * 对方（服务端）的公钥，本方会话与之协商密钥
     */
    byte[] getPeerPublicKeyBytes();

    /**
     * Checks a signature over message against the peer's public key.
     */
    boolean verifySignature(byte[] message, byte[] signature) throws Exception;

    /**
     * Encrypts plainText under key, typically a key returned by Session.agree.
     */
    byte[] aesGcmEncrypt(byte[] key, byte[] plainText) throws Exception;
}
