package com.meituan.uploadfile.s3;

/**
 * The signing service's answer: a status code and, on success, the signed string.
 */
public class IMssUrlResult {

    public int code;

    public String message;

    /**
     * The signature for the string to sign; the name follows the service's JSON field.
     */
    public String sighedStr;
}
