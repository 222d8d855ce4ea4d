/*
 * Declares callbacks for a connection opening, disconnecting or failing, and a Dispatcher whose
 * dispatch methods take the same parameters and which receives a lifecycle through setLifecycle.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.NvConnection;

public interface IConnectionLifecycle<C extends NvConnection> {
    void onConnectionOpened(C connection);

    void onDisconnected(C connection);

    void onConnectionError(C connection, Throwable error);

    interface Dispatcher<C extends NvConnection> {
        void dispatchConnected(C connection);

        void dispatchDisconnected(C connection);

        void dispatchError(C connection, Throwable error);

        void setLifecycle(IConnectionLifecycle<C> lifecycle);

    }
}
