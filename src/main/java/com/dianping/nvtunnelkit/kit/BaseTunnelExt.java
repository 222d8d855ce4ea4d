/*
 * Fans each event of the tunnel's innermost layer out to one of six listeners, each set by its
 * setter. Send checks, connection choice and send outcomes go to the send lifecycle. Results and
 * send failures go to the sender result. Progress goes to the process lifecycle, connection
 * changes to the connection lifecycle, and connection making to the connection creator.
 * BaseTunnelKit calls these dispatch methods as it opens connections and writes packages, so
 * whoever holds each listener hears that part of the tunnel.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.exception.SendException;

import java.net.SocketAddress;

/**
 * The innermost layer of a tunnel core, which the adapters above it find with findTunnelExt: it
 * holds the listeners that the layer above sets and tells them of its sends, results, connections
 * and state. While a listener is not set, its events are dropped.
 */
public abstract class BaseTunnelExt<C extends NvConnection> implements NvTunnelCoreDelegate<C, SPackage, RPackage> {

    /**
     * Each listener field is volatile, and every dispatch method reads it once into a local. A
     * setter running on another thread between the null check and the call therefore cannot make
     * the call throw. Passing null to a setter stops that listener's events.
     */
    private volatile ISendProcessLifecycle<C, SPackage> sendProcessLifecycle;
    private volatile ISendLifecycle<C, SPackage> sendLifecycle;
    private volatile ISenderResult<C, SPackage, RPackage> senderResult;
    private volatile IConnectionLifecycle<C> connectionLifecycle;
    private volatile IConnectionCreator<C> connectionCreator;
    private volatile ITunnelLifecycle tunnelLifecycle;

    @Override
    public BaseTunnelExt<C> findTunnelExt() {
        // Being the innermost layer, it answers with itself.
        return this;
    }

    @Override
    public void reportSendError(Throwable error) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        if (l != null) {
            l.onSendError(error);
        }
    }

    @Override
    public boolean canSend(SPackage sRequest, C connection) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        // With no send lifecycle every send is allowed, so BaseTunnelKit.send refuses a package
        // only when a set listener says no.
        return l == null || l.shouldSend(sRequest, connection);
    }

    @Override
    public void finishSend(SPackage sRequest) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        if (l != null) {
            l.onSendFinished(sRequest);
        }
    }

    @Override
    public void failSend(SPackage sRequest, SendException exception) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        if (l != null) {
            l.onSendAborted(sRequest, exception);
        }
    }

    @Override
    public void bindConnection(SPackage sRequest, C connection) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        if (l != null) {
            l.onBindConnection(sRequest, connection);
        }
    }

    @Override
    public C chooseConnection(SPackage sRequest) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        // With no send lifecycle no connection is chosen, and BaseTunnelKit.send then falls back
        // to its first pooled connection.
        return l == null ? null : l.selectConnection(sRequest);
    }

    @Override
    public void prepareSend(SPackage sRequest, C connection) {
        ISendLifecycle<C, SPackage> l = sendLifecycle;
        if (l != null) {
            l.onPrepareSend(sRequest, connection);
        }
    }

    @Override
    public void onTunnelStateChanged(boolean isAvailable) {
        ITunnelLifecycle l = tunnelLifecycle;
        if (l != null) {
            l.onStateChanged(isAvailable);
        }
    }

    /**
     * Progress, start and end of a send's process all go to the process lifecycle, with current,
     * total and state passed through unchanged.
     */
    @Override
    public void dispatchProgress(SPackage sRequest, C connection, long current, int total, byte state) {
        ISendProcessLifecycle<C, SPackage> l = sendProcessLifecycle;
        if (l != null) {
            l.onProgress(sRequest, connection, current, total, state);
        }
    }

    @Override
    public void dispatchProcessStart(SPackage sRequest, C connection, byte state) {
        ISendProcessLifecycle<C, SPackage> l = sendProcessLifecycle;
        if (l != null) {
            l.onProcessStart(sRequest, connection, state);
        }
    }

    @Override
    public void dispatchProcessEnd(SPackage sRequest, C connection, byte state) {
        ISendProcessLifecycle<C, SPackage> l = sendProcessLifecycle;
        if (l != null) {
            l.onProcessEnd(sRequest, connection, state);
        }
    }

    @Override
    public void dispatchError(Throwable throwable) {
        ISenderResult<C, SPackage, RPackage> l = senderResult;
        if (l != null) {
            l.onError(throwable);
        }
    }

    /**
     * Results go to the sender result. BaseTunnelKit's reads reach here through the onData
     * default, one RPackage per read with type 0.
     */
    @Override
    public void dispatchResult(RPackage result, C connection, int type) {
        ISenderResult<C, SPackage, RPackage> l = senderResult;
        if (l != null) {
            l.onResult(result, connection, type);
        }
    }

    @Override
    public void dispatchSendFailed(SPackage sRequest, SendException exception) {
        ISenderResult<C, SPackage, RPackage> l = senderResult;
        if (l != null) {
            l.onSendFailed(sRequest, exception);
        }
    }

    /**
     * Connection events go to the connection lifecycle under other names: added becomes opened,
     * and lost becomes disconnected.
     */
    @Override
    public void onConnectionAdded(C connection) {
        IConnectionLifecycle<C> l = connectionLifecycle;
        if (l != null) {
            l.onConnectionOpened(connection);
        }
    }

    @Override
    public void dispatchConnectionError(C connection, Throwable error) {
        IConnectionLifecycle<C> l = connectionLifecycle;
        if (l != null) {
            l.onConnectionError(connection, error);
        }
    }

    @Override
    public void onConnectionLost(C connection) {
        IConnectionLifecycle<C> l = connectionLifecycle;
        if (l != null) {
            l.onDisconnected(connection);
        }
    }

    /**
     * attachConnection and dispatchCreateConnection both go to the connection creator, which thus
     * makes connections and also hears when they join the pool.
     */
    @Override
    public void attachConnection(C connection) {
        IConnectionCreator<C> l = connectionCreator;
        if (l != null) {
            l.onConnectionReady(connection);
        }
    }

    @Override
    public C dispatchCreateConnection(ConnectionConfig config, SocketAddress address) {
        IConnectionCreator<C> l = connectionCreator;
        // With no creator this returns null, so BaseTunnelKit.open makes no connection for that
        // address.
        return l == null ? null : l.createConnection(config, address);
    }

    @Override
    public void setConnectionCreator(IConnectionCreator<C> connectionCreator) {
        this.connectionCreator = connectionCreator;
    }

    @Override
    public void setConnectionLifecycle(IConnectionLifecycle<C> connectionLifecycle) {
        this.connectionLifecycle = connectionLifecycle;
    }

    @Override
    public void setTunnelLifecycle(ITunnelLifecycle tunnelLifecycle) {
        this.tunnelLifecycle = tunnelLifecycle;
    }

    @Override
    public void setSendLifecycle(ISendLifecycle<C, SPackage> sendLifecycle) {
        this.sendLifecycle = sendLifecycle;
    }

    @Override
    public void setSenderResult(ISenderResult<C, SPackage, RPackage> senderResult) {
        this.senderResult = senderResult;
    }

    @Override
    public void setSendProcessLifecycle(ISendProcessLifecycle<C, SPackage> sendProcessLifecycle) {
        this.sendProcessLifecycle = sendProcessLifecycle;
    }
}
