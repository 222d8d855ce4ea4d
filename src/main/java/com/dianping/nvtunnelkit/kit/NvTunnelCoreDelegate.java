/*
 * Defines a layer of the tunnel core as one object that is both a transmitter and every listener
 * of the layer below. The default listener methods forward each event unchanged to the matching
 * dispatch method, which tells this layer's own listeners. Stacked layers therefore pass events
 * upward when each layer is set as the listeners of the one below. The packet hooks sit between
 * these, and a layer filters by overriding them.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.DataCallback;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;

import java.net.SocketAddress;
import java.util.List;

/**
 * One layer of a tunnel core: it sends S packages, delivers R results, and tells its listeners
 * (each set by its own setter) of sends, connections and the tunnel's state. The listener side
 * (the on* methods) forwards to the dispatch side; a layer above listens to the one below.
 */
public interface NvTunnelCoreDelegate<C extends NvConnection, S, R> extends Transmitter<C, S, R>,
        ISendLifecycle<C, S>,
        ISenderResult<C, S, R>,
        ISendProcessLifecycle<C, S>,
        IConnectionLifecycle<C>,
        IConnectionCreator<C>,
        ITunnelLifecycle,
        DataCallback<C, R> {

    /**
     * BaseTunnelExt returns itself. TunnelConnector uses the result to bind connections it opens
     * outside the pool, and returns the connection unbound when it is null.
     */
    BaseTunnelExt<C> findTunnelExt();

    /* dispatch side: tells this layer's listeners */

    void reportSendError(Throwable error);

    boolean canSend(S sRequest, C connection);

    void finishSend(S sRequest);

    void failSend(S sRequest, SendException exception);

    void bindConnection(S sRequest, C connection);

    C chooseConnection(S sRequest);

    void prepareSend(S sRequest, C connection);

    void onTunnelStateChanged(boolean isAvailable);

    void dispatchProgress(S sRequest, C connection, long current, int total, byte state);

    void dispatchProcessStart(S sRequest, C connection, byte state);

    void dispatchProcessEnd(S sRequest, C connection, byte state);

    void dispatchError(Throwable throwable);

    void dispatchResult(R result, C connection, int type);

    void dispatchSendFailed(S sRequest, SendException exception);

    void onConnectionAdded(C connection);

    void dispatchConnectionError(C connection, Throwable error);

    void onConnectionLost(C connection);

    void attachConnection(C connection);

    C dispatchCreateConnection(ConnectionConfig config, SocketAddress address);

    void setConnectionCreator(IConnectionCreator<C> connectionCreator);

    void setConnectionLifecycle(IConnectionLifecycle<C> connectionLifecycle);

    void setTunnelLifecycle(ITunnelLifecycle tunnelLifecycle);

    /* the tunnel */

    List<SocketAddress> getSocketAddresses();

    TunnelConfig getConfig();

    boolean isClosed();

    INvConnectionManager<C> getConnectionManager();

    void close();

    void reconnect();

    void start();

    void removeConnection(C connection);

    boolean isConnected();

    /* the packet hooks a layer may filter; each goes to its dispatch method */

    @Override
    default void onData(R data, C connection, int type) {
        // Every read of a connection bound with this layer as its data callback becomes a result
        // of this layer.
        dispatchResult(data, connection, type);
    }

    /**
     * BaseTunnelKit.startSend only calls this hook, so by default announcing a package tells no
     * listener.
     */
    default void onPacketEnqueued(S sRequest) {
    }

    /**
     * onPrepareSend and onSendFinished reach the same dispatch methods as the writing and sent
     * hooks, but they call those methods directly. Overriding these hooks therefore filters only
     * this layer's own sends.
     */
    default void onPacketWriting(S sRequest, C connection) {
        prepareSend(sRequest, connection);
    }

    default void onPacketSent(S sRequest, C connection) {
        finishSend(sRequest);
    }

    /**
     * The same holds for write errors: onSendAborted from below goes to failSend without passing
     * this hook.
     */
    default void onWriteError(S sRequest, SendException exception) {
        failSend(sRequest, exception);
    }

    /**
     * There are two overloads. This one, for a package, reaches dispatchSendFailed; the Throwable
     * one further down reaches onException and then reportSendError.
     */
    default void onSendError(S sRequest, SendException exception) {
        dispatchSendFailed(sRequest, exception);
    }

    default void onException(Throwable throwable) {
        reportSendError(throwable);
    }

    /* the listener side: what the layer below reports, forwarded */

    @Override
    default void onStateChanged(boolean isAvailable) {
        onTunnelStateChanged(isAvailable);
    }

    @Override
    default void onPrepareSend(S sRequest, C connection) {
        prepareSend(sRequest, connection);
    }

    @Override
    default boolean shouldSend(S sRequest, C connection) {
        return canSend(sRequest, connection);
    }

    @Override
    default C selectConnection(S sRequest) {
        return chooseConnection(sRequest);
    }

    @Override
    default void onBindConnection(S sRequest, C connection) {
        bindConnection(sRequest, connection);
    }

    @Override
    default void onSendFinished(S sRequest) {
        finishSend(sRequest);
    }

    @Override
    default void onSendAborted(S sRequest, SendException exception) {
        failSend(sRequest, exception);
    }

    /**
     * Unlike the listener methods above, this one and onSendFailed route through the hooks.
     * Overriding onException or onSendError(S, SendException) therefore filters errors from below
     * as well as this layer's own.
     */
    @Override
    default void onSendError(Throwable error) {
        onException(error);
    }

    @Override
    default void onError(Throwable throwable) {
        dispatchError(throwable);
    }

    @Override
    default void onSendFailed(S sRequest, SendException exception) {
        onSendError(sRequest, exception);
    }

    @Override
    default void onResult(R result, C connection, int type) {
        dispatchResult(result, connection, type);
    }

    @Override
    default void onProcessStart(S sRequest, C connection, byte state) {
        dispatchProcessStart(sRequest, connection, state);
    }

    @Override
    default void onProgress(S sRequest, C connection, long current, int total, byte state) {
        dispatchProgress(sRequest, connection, current, total, state);
    }

    @Override
    default void onProcessEnd(S sRequest, C connection, byte state) {
        dispatchProcessEnd(sRequest, connection, state);
    }

    /**
     * Connection events from below keep their meaning but change name: opened becomes added, ready
     * becomes attached, and disconnected becomes lost.
     */
    @Override
    default void onConnectionOpened(C connection) {
        onConnectionAdded(connection);
    }

    @Override
    default void onConnectionReady(C connection) {
        attachConnection(connection);
    }

    @Override
    default void onDisconnected(C connection) {
        onConnectionLost(connection);
    }

    @Override
    default void onConnectionError(C connection, Throwable error) {
        dispatchConnectionError(connection, error);
    }

    /**
     * Connection creation passes down the chain. A layer asked to create asks its own creator, and
     * the innermost creator's connection, or null, comes back up.
     */
    @Override
    default C createConnection(ConnectionConfig config, SocketAddress address) {
        return dispatchCreateConnection(config, address);
    }
}
