package com.meituan.msi.bean;

/**
 * The response of a call that succeeds with nothing to return.
 */
public final class EmptyResponse {
    public static final EmptyResponse INSTANCE = new EmptyResponse();

    private EmptyResponse() {
    }
}
