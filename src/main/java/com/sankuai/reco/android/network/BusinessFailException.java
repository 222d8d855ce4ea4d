package com.sankuai.reco.android.network;

/**
 * A response that the server marked as failed, with its error message.
 */
public class BusinessFailException extends RuntimeException {

    public BusinessFailException(String message) {
        super(message);
    }
}
