/*
 * Lets a tunnel accept the caller's TNCallback, which QuicTunnel wraps.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.TNCallback;

public interface SharkCallbackSetter {
    void setCallback(TNCallback outerCallback);
}
