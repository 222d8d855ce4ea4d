package com.meituan.ssologin.entity.response;

/**
 * 密码加密公钥结果; passwordMode 1 encrypts the plain password, 2 the hex of its MD5.
 */
public class EncryptionKeyResponse {

    /** 状态码, 200 为成功 */
    private int code;

    /** 提示信息 */
    private String msg;

    /** 返回数据 */
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * 返回数据.
     */
    public static class Data {

        /** 加密公钥 */
        private String encryptionKey;

        /** 加密密钥 */
        private String encryptionSecret;

        /** 密码模式 */
        private int passwordMode;

        public String getEncryptionKey() {
            return encryptionKey;
        }

        public String getEncryptionSecret() {
            return encryptionSecret;
        }

        public int getPasswordMode() {
            return passwordMode;
        }
    }

}
