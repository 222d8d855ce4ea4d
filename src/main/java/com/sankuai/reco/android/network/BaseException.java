package com.sankuai.reco.android.network;

/**
 * A failure the server reported: its business code and message.
 */
public class BaseException extends RuntimeException {

    private final int code;

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
