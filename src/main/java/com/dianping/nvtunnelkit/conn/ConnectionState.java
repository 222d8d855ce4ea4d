/*
 * Listener told when a connection of type C opens or closes.
 */
package com.dianping.nvtunnelkit.conn;

public interface ConnectionState<C> {

    void onClose(C conn);

    void onOpen(C conn);
}
