/*
 * Deprecated callback that receives a command string and an integer status.
 */
package com.dianping.networklog;

@Deprecated
public interface OnLoganProtocolStatus {
    void onProtocolStatus(String cmd, int status);
}
