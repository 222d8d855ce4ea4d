/*
 * Base shape of one RPC result: a message, a state read by isOk and a success flag read by
 * isSuccess.
 */
package com.sankuai.model.rpc;

import com.sankuai.model.NoProguard;

@NoProguard
public class BaseRpcResult {

    protected static final int CODE_OK = 0;
    protected static final int CODE_FAILED = 1;

    private String message;
    private int success;

    /**
     * Starts as failed, so isOk stays false until setState(0) is called.
     */
    protected int state = CODE_FAILED;

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        return state == CODE_OK;
    }

    /**
     * Here 1 means success, unlike state where 0 means OK; this class gives success no setter.
     */
    public boolean isSuccess() {
        return success == CODE_OK + 1;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setState(int state) {
        this.state = state;
    }
}
