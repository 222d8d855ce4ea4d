/*
 * Bridges an inner tunnel delegate, which works on S2 requests and R2 results, to outer listeners
 * that work on S requests and R results. initialize must run first. It registers this object as
 * the delegate's connection creator, connection lifecycle and tunnel lifecycle. It also builds a
 * BaseTransmitter over the delegate that turns each S into S2 through a HolderDelegate and reports
 * back to this object. Each callback reaching this object passes through a matching dispatch or
 * helper method to the listener held in the corresponding field, and is dropped when that field is
 * null. Control and query calls such as start, close and getConfig go straight to the delegate.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;

import java.net.SocketAddress;
import java.util.List;

/**
 * 隧道核心响应对象
 */
public abstract class NvTunnelCoreBaseAdapter<C extends TunnelKitConnection,
        S, R, S2 extends DataUpdater<? super S2>, R2
        > implements
        NvTunnelCoreDelegate<C, S, R>,
        Packer.Generator<C, S, S2>,
        UnPacker.Generator<C, R2, R> {


    //核心设置
    private BaseTransmitter<C, S, R, ? super S2, R2> transmitter;
    /**
     * Inner tunnel, which stays null until initialize runs, so the pass-through methods near the
     * end of the class throw NullPointerException if called earlier. findTunnelExt follows this
     * field from adapter to adapter.
     */
    private NvTunnelCoreDelegate<C, ? super S2, R2> delegate;

    /**
     * Outer listeners, each stored by its setter and read only when a callback arrives; any of
     * them may stay null, and then the matching callback is ignored.
     */
    private ISendProcessLifecycle<C, S> sendProcessLifecycle;
    private ISendLifecycle<C, S> sendLifecycle;
    private ISenderResult<C, S, R> senderResult;
    private IConnectionLifecycle<C> connectionLifecycle;
    private IConnectionCreator<C> connectionCreator;
    private ITunnelLifecycle tunnelLifecycle;

    /**
     * Opens connections of this tunnel outside its pool.
     */
    protected final TunnelConnector<C> connector = new TunnelConnector<>(this);

    /**
     * Returns -1 here; it is protected and not final, so subclasses may override it.
     */
    protected byte defaultFlag() {
        return -1;
    }

    // 沿着适配器链向内查找最底层的隧道扩展
    @Override
    public BaseTunnelExt<C> findTunnelExt() {
        // Example: with this adapter pointing to adapter B and B pointing to extension E, the loop
        // reads B, then E, stops because E is not an adapter, and returns E. A chain ending in
        // null or in any other delegate type yields null.
        Object temp = delegate;
        while (temp instanceof NvTunnelCoreBaseAdapter) {
            temp = ((NvTunnelCoreBaseAdapter) temp).delegate;
        }
        return temp instanceof BaseTunnelExt ? (BaseTunnelExt<C>) temp : null;
    }

    @Override
    public void onStateChanged(boolean isAvailable) {
        // Reached from the delegate, since initialize registers this object as its tunnel
        // lifecycle; the availability change is passed outward to the tunnel lifecycle field.
        onTunnelStateChanged(isAvailable);
    }


    @Override
    public void reportSendError(Throwable error) {
        // Each outward call copies the field into a local once, so the null check and the call use
        // the same reference even if a setter replaces the field in between.
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        if (sendLifecycle != null) {
            sendLifecycle.onSendError(error);
        }
    }

    @Override
    public boolean canSend(S sRequest, C connection) {
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        // With no send lifecycle set, the check is skipped and the request may be sent.
        return sendLifecycle == null || sendLifecycle.shouldSend(sRequest, connection);
    }

    @Override
    public void send(S sRequest, C connection) {
        // The transmitter is created in initialize, so sends made before then are skipped without
        // any error.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = this.transmitter;
        if (transmitter != null) {
            transmitter.send(sRequest, connection);
        }
    }

    @Override
    public void startSend(S sRequest) {
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = this.transmitter;
        if (transmitter != null) {
            transmitter.startSend(sRequest);
        }
    }

    @Override
    public void finishSend(S sRequest) {
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        if (sendLifecycle != null) {
            sendLifecycle.onSendFinished(sRequest);
        }
    }

    @Override
    public void endSend(S sRequest) {
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = this.transmitter;
        if (transmitter != null) {
            transmitter.endSend(sRequest);
        }
    }


    @Override
    public void failSend(S sRequest, SendException throwable) {
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        if (sendLifecycle != null) {
            sendLifecycle.onSendAborted(sRequest, throwable);
        }
    }

    @Override
    public void bindConnection(S sRequest, C connection) {
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        if (sendLifecycle != null) {
            sendLifecycle.onBindConnection(sRequest, connection);
        }
    }

    @Override
    public C chooseConnection(S sRequest) {
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        if (sendLifecycle != null) {
            return sendLifecycle.selectConnection(sRequest);
        }
        // With no send lifecycle there is no selection, and null is returned.
        return null;
    }

    @Override
    public void prepareSend(S sRequest, C connection) {
        ISendLifecycle<C, S> sendLifecycle = this.sendLifecycle;
        if (sendLifecycle != null) {
            sendLifecycle.onPrepareSend(sRequest, connection);
        }
    }

    @Override
    public void onTunnelStateChanged(boolean isAvailable) {
        ITunnelLifecycle tunnelLifecycle = this.tunnelLifecycle;
        if (tunnelLifecycle != null) {
            tunnelLifecycle.onStateChanged(isAvailable);
        }
    }

    @Override
    public void dispatchProgress(S sRequest, C connection, long current, int total, byte state) {
        ISendProcessLifecycle<C, S> sendProcessLifecycle = this.sendProcessLifecycle;
        if (sendProcessLifecycle != null) {
            sendProcessLifecycle.onProgress(sRequest, connection, current, total, state);
        }
    }

    @Override
    public void dispatchProcessStart(S sRequest, C connection, byte state) {
        ISendProcessLifecycle<C, S> sendProcessLifecycle = this.sendProcessLifecycle;
        if (sendProcessLifecycle != null) {
            sendProcessLifecycle.onProcessStart(sRequest, connection, state);
        }
    }

    @Override
    public void dispatchProcessEnd(S sRequest, C connection, byte state) {
        ISendProcessLifecycle<C, S> sendProcessLifecycle = this.sendProcessLifecycle;
        if (sendProcessLifecycle != null) {
            sendProcessLifecycle.onProcessEnd(sRequest, connection, state);
        }
    }

    @Override
    public void dispatchError(Throwable throwable) {
        ISenderResult<C, S, R> senderResult = this.senderResult;
        if (senderResult != null) {
            senderResult.onError(throwable);
        }
    }

    @Override
    public void dispatchResult(R result, C connection, int type) {
        ISenderResult<C, S, R> senderResult = this.senderResult;
        if (senderResult != null) {
            senderResult.onResult(result, connection, type);
        }
    }

    @Override
    public void dispatchSendFailed(S sRequest, SendException exception) {
        ISenderResult<C, S, R> senderResult = this.senderResult;
        if (senderResult != null) {
            senderResult.onSendFailed(sRequest, exception);
        }
    }

    /**
     * Must run before the adapter is used, because it wires both directions. The delegate calls
     * back into this object for connection creation, connection events and tunnel state, and the
     * transmitter reports send lifecycle, results and progress to it.
     */
    protected void initialize(NvTunnelCoreDelegate<C, ? super S2, R2> delegate, final HolderDelegate<S2, S> holderDelegate) {

        this.delegate = delegate;
        // The delegate is registered before the transmitter exists, so connection events it raises
        // in between find transmitter null, and onConnectionOpened and onConnectionReady then skip
        // the transmitter step.
        delegate.setConnectionCreator(this);
        this.delegate.setConnectionLifecycle(this);
        this.delegate.setTunnelLifecycle(this);

        // The anonymous subclass supplies wrapRequest, which turns each outer S request into the
        // delegate's S2 form through holderDelegate.
        transmitter = new BaseTransmitter<C, S, R, S2, R2>(delegate, this, this) {
            @Override
            protected S2 wrapRequest(S sRequest) {
                return holderDelegate.transform(sRequest);
            }
        };

        // These callbacks come back to this object, which forwards them outward; for example,
        // onSendFinished goes to finishSend and then to the outer sendLifecycle.onSendFinished.
        this.transmitter.setSendLifecycle(this);
        this.transmitter.setSenderResult(this);
        this.transmitter.setSendProcessLifecycle(this);
    }


    /***********************连接生命周期***********************/

    @Override
    public void onConnectionAdded(C connection) {
        // Forwards to the outer connection lifecycle's onConnectionOpened; onConnectionOpened
        // below calls it after the transmitter has handled the connection.
        IConnectionLifecycle<C> connectionLifecycle = this.connectionLifecycle;
        if (connectionLifecycle != null) {
            connectionLifecycle.onConnectionOpened(connection);
        }
    }

    @Override
    public void onConnectionOpened(C connection) {
        // The transmitter handles the new connection first, and only then do outer listeners hear
        // of it through onConnectionAdded. With no transmitter yet, only the listener step runs.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = this.transmitter;
        if (transmitter != null){
            transmitter.handleConnectionOpened(connection);
        }
        onConnectionAdded(connection);

    }

    @Override
    public void onConnectionReady(C connection) {
        // Unlike onConnectionOpened, readiness goes only to the transmitter; the outer connection
        // creator hears of a ready connection through attachConnection instead.
        BaseTransmitter<C, S, R, ? super S2, R2> transmitter = this.transmitter;
        if (transmitter != null){
            transmitter.handleConnectionReady(connection);
        }
    }

    @Override
    public void dispatchConnectionError(C connection, Throwable error) {
        IConnectionLifecycle<C> connectionLifecycle = this.connectionLifecycle;
        if (connectionLifecycle != null) {
            connectionLifecycle.onConnectionError(connection, error);
        }
    }

    @Override
    public void onConnectionLost(C connection) {
        IConnectionLifecycle<C> connectionLifecycle = this.connectionLifecycle;
        if (connectionLifecycle != null) {
            connectionLifecycle.onDisconnected(connection);
        }
    }

    @Override
    public void attachConnection(C connection) {
        // Hands the connection to the outer creator's onConnectionReady; with no outer creator the
        // call is dropped.
        IConnectionCreator<C> connectionCreator = this.connectionCreator;
        if (connectionCreator != null) {
            connectionCreator.onConnectionReady(connection);
        }
    }

    @Override
    public C dispatchCreateConnection(ConnectionConfig config, SocketAddress address) {
        // Returns null when no outer creator is set, so createConnection on this adapter then
        // produces no connection.
        IConnectionCreator<C> connectionCreator = this.connectionCreator;
        if (connectionCreator != null) {
            return connectionCreator.createConnection(config, address);
        }
        return null;
    }

    /**
     * From here to setConnectionCreator, each listener-interface callback maps one to one onto a
     * dispatch or helper method above, and that method does the null check and forwarding.
     * Changing where a callback goes means editing the helper, not these methods.
     */
    @Override
    public void onProcessEnd(S sRequest, C connection, byte state) {
        dispatchProcessEnd(sRequest, connection, state);
    }

    @Override
    public void onPrepareSend(S sRequest, C connection) {
        prepareSend(sRequest, connection);
    }

    @Override
    public boolean shouldSend(S sRequest, C connection) {
        return canSend(sRequest, connection);
    }

    @Override
    public C selectConnection(S sRequest) {
        return chooseConnection(sRequest);
    }

    @Override
    public void onBindConnection(S sRequest, C connection) {
        bindConnection(sRequest, connection);
    }

    @Override
    public void onSendFinished(S sRequest) {
        finishSend(sRequest);
    }

    @Override
    public void onSendAborted(S sRequest, SendException exception) {
        failSend(sRequest, exception);
    }

    @Override
    public void onSendError(Throwable error) {
        reportSendError(error);
    }

    @Override
    public void onError(Throwable throwable) {
        dispatchError(throwable);
    }

    @Override
    public void onConnectionError(C connection, Throwable error) {
        dispatchConnectionError(connection, error);
    }

    @Override
    public void onDisconnected(C connection) {
        onConnectionLost(connection);
    }

    @Override
    public C createConnection(ConnectionConfig config, SocketAddress address) {
        return dispatchCreateConnection(config, address);
    }

    @Override
    public void onSendFailed(S sRequest, SendException exception) {
        dispatchSendFailed(sRequest, exception);
    }

    @Override
    public void onResult(R result, C connection, int type) {
        dispatchResult(result, connection, type);
    }

    @Override
    public void onProgress(S sRequest, C connection, long current, int total, byte state) {
        dispatchProgress(sRequest, connection, current, total, state);
    }

    @Override
    public void setConnectionCreator(IConnectionCreator<C> connectionCreator) {
        this.connectionCreator = connectionCreator;
    }

    /**
     * This method and the query and control calls after the setters go straight to the delegate
     * with no null check.
     */
    @Override
    public List<SocketAddress> getSocketAddresses() {
        return delegate.getSocketAddresses();
    }

    @Override
    public void onProcessStart(S sRequest, C connection, byte state) {
        dispatchProcessStart(sRequest, connection, state);
    }

    /**
     * Setters only store the reference, so they may be called before or after initialize; the
     * field is read when a callback arrives.
     */
    @Override
    public void setSendProcessLifecycle(ISendProcessLifecycle<C, S> sendProcessLifecycle) {
        this.sendProcessLifecycle = sendProcessLifecycle;
    }

    @Override
    public void setSenderResult(ISenderResult<C, S, R> senderResult) {
        this.senderResult = senderResult;
    }

    @Override
    public void setTunnelLifecycle(ITunnelLifecycle tunnelLifecycle) {
        this.tunnelLifecycle = tunnelLifecycle;
    }

    @Override
    public void setSendLifecycle(ISendLifecycle<C, S> sendLifecycle) {
        this.sendLifecycle = sendLifecycle;
    }

    @Override
    public void setConnectionLifecycle(IConnectionLifecycle<C> connectionLifecycle) {
        this.connectionLifecycle = connectionLifecycle;
    }

    @Override
    public TunnelConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public INvConnectionManager<C> getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void reconnect() {
        delegate.reconnect();
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void removeConnection(C connection) {
        delegate.removeConnection(connection);
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    /**
     * Converter used by the transmitter built in initialize, turning each outer request S into the
     * S2 form the delegate sends.
     */
    public interface HolderDelegate<S2, S> {
        S2 transform(S holder);
    }


}
