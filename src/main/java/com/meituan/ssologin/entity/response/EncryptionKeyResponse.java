package com.meituan.ssologin.entity.response;

/**
 * 密码加密公钥结果.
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

        public String getEncryptionKey() {
            return encryptionKey;
        }

        public String getEncryptionSecret() {
            return encryptionSecret;
        }
    }

}
