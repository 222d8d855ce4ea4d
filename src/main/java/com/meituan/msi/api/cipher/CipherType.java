/*
 * Type codes that CipherApi switches on to pick AES-ECB, AES-CBC or RSA.
 */
package com.meituan.msi.api.cipher;

public interface CipherType {
    int AES_ECB_TYPE = 0; //ECB模式
    int AES_CBC_TYPE = 1; //加密方式AES/CBC/PKCS7Padding
    int RSA_TYPE = 2; //加密方式是RSA

}
