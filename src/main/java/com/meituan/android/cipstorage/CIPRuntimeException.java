/*
 * Unchecked exception that carries a short error code, readable afterwards through errCode. Every
 * constructor passes through to the three-argument one. Its message reads "errCode:<code> errMsg:
 * <msg>", and the message part shows the literal "null" when none is given.
 */
package com.meituan.android.cipstorage;

public final class CIPRuntimeException extends RuntimeException {

    /**
     * 未知错误
     */
    public static final short ERROR_UNKNOWN = -1;

    public static final short ERROR_CODE_1 = 1;

    public static final short ERROR_CODE_2 = 2;

    public static final short ERROR_CODE_3 = 3;

    public static final short ERROR_CODE_4 = 4;

    public final int errCode;

    public CIPRuntimeException(short errCode) {
        this(errCode, null, null);
    }

    public CIPRuntimeException(short errCode, String errMsg) {
        this(errCode, errMsg, null);
    }

    public CIPRuntimeException(short errCode, Throwable cause) {
        this(errCode, null, cause);
    }

    public CIPRuntimeException(short errCode, String errMsg, Throwable cause) {
        super("errCode:" + errCode + " errMsg: " + errMsg, cause);
        this.errCode = errCode;
    }
}
