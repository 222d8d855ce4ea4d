package com.sankuai.saas.foundation.network.exception;

/**
 * Thrown when the server answers with an ApiResult whose code is not a success code.
 */
public class BizException extends RuntimeException {

    private final int errCode;
    private final String errMsg;

    public BizException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int errCode() {
        return errCode;
    }

    public String errMsg() {
        return errMsg;
    }
}
