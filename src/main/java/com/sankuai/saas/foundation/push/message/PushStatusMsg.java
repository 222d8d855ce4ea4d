/*
 * Immutable holder of an integer push status that counts as connected only when the status equals
 * 2.
 */
package com.sankuai.saas.foundation.push.message;

public class PushStatusMsg {
    private final int status;

    public PushStatusMsg(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isConnected() {

        return status == 2;
    }
}
