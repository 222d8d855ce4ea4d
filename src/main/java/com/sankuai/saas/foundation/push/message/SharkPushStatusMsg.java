/*
 * Immutable carrier of a single connected flag, fixed at construction and read through
 * isConnected.
 */
package com.sankuai.saas.foundation.push.message;

public class SharkPushStatusMsg {

    /**
     * 是否已经连接上
     */
    private final boolean connected;

    public SharkPushStatusMsg(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
