/*
 * Keeps one pike tunnel and the bookkeeping for its packets. A packet sent while the tunnel is not
 * up waits in a queue, and the send itself starts the connecting. When the tunnel reports itself
 * available, the queue is written. A connect with no address, a connection error while no
 * connection stands, or stop fails every queued packet. Each written packet is tracked by its
 * request until the tunnel reports it finished, aborted or failed, and the one callback hears the
 * outcome and every decoded packet the server sends.
 */
package com.dianping.sdk.pike.service;

import android.content.Context;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.IConnectionCreator;
import com.dianping.nvtunnelkit.kit.ISendLifecycle;
import com.dianping.nvtunnelkit.kit.ISenderResult;
import com.dianping.nvtunnelkit.kit.ITunnelLifecycle;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.TunnelStateListener;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pike tunnel service: the pike tunnel to the addresses the subclass gives. A packet is sent as
 * a request on the tunnel's connection, or waits for the connection, which the send opens; when
 * no connection can be opened (no address, or none answers) the waiting packets fail. What the
 * server sends comes back as packets; the state listeners hear the tunnel come up and go down.
 */
public abstract class PikeBaseTunnelService implements IPikeTunnelService, AddressDelegate {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    protected final String tag;
    protected final PikeTunnel tunnelAdapter;

    private final PikePackageGenerator packageGenerator = new PikePackageGenerator();
    private final List<TunnelStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Requests in flight, keyed by reference so each write's own request finds its packet.
     */
    private final Map<TNRequest, Packet> sending = Collections.synchronizedMap(new IdentityHashMap<TNRequest, Packet>());
    /**
     * Packets held until the tunnel is available; always read and changed under its own lock,
     * which sendPacket also holds while it decides whether to queue.
     */
    private final List<Packet> waiting = new ArrayList<>();
    private volatile PikeTunnel.Callback callback;
    /**
     * Closed until connect sets connecting; only the tunnel's state callback sets connected, while
     * reset, a connection error with no connection left, or a connect with no address set it back
     * to closed.
     */
    private volatile int state = STATE_CLOSED;
    /**
     * started is cleared by stop; stopped makes the next start call onRestart; destroyed is never
     * cleared and blocks start and connect.
     */
    private volatile boolean started;
    private volatile boolean stopped;
    private volatile boolean destroyed;

    public PikeBaseTunnelService(Context context, String tag) {
        this.tag = tag;
        // This service is passed as the tunnel's AddressDelegate, so its getSocketAddresses is the
        // tunnel's source of addresses.
        tunnelAdapter = new PikeTunnel(context, new TunnelConfig(), this);
        tunnelAdapter.setConnectionCreator(new IConnectionCreator<PikeConnection>() {
            @Override
            public PikeConnection createConnection(ConnectionConfig config, SocketAddress address) {
                return new PikeConnection(config, address);
            }

            @Override
            public void onConnectionReady(PikeConnection connection) {
            }
        });
        tunnelAdapter.setConnectionLifecycle(new com.dianping.nvtunnelkit.kit.IConnectionLifecycle<PikeConnection>() {
            @Override
            public void onConnectionOpened(PikeConnection connection) {
            }

            @Override
            public void onDisconnected(PikeConnection connection) {
            }

            @Override
            public void onConnectionError(PikeConnection connection, Throwable error) {
                PikeLogger.d(PikeBaseTunnelService.this.tag, "connection to " + connection.getAddress() + " failed: " + error);
                // An error on one address while another connection stands leaves the queue alone;
                // only with no connection left are the waiting packets failed with this error and
                // the state reopened for connect.
                if (!tunnelAdapter.isConnected()) {
                    state = STATE_CLOSED;
                    failWaiting(error);
                }
            }
        });
        tunnelAdapter.setTunnelLifecycle(new ITunnelLifecycle() {
            @Override
            public void onStateChanged(boolean isAvailable) {
                // State is set before the listeners run, so a listener calling getState already
                // sees the new value.
                state = isAvailable ? STATE_CONNECTED : STATE_CLOSED;
                for (TunnelStateListener listener : stateListeners) {
                    if (isAvailable) {
                        listener.onTunnelReady();
                    } else {
                        listener.onTunnelClosed();
                    }
                }
                // Only a tunnel that came up drains the queue; when it goes down, queued packets
                // are kept, not failed.
                if (isAvailable) {
                    List<Packet> packets;
                    // The queue is copied and cleared under the lock and written outside it, so
                    // write's tunnel calls never run while holding the lock sendPacket waits on.
                    synchronized (waiting) {
                        packets = new ArrayList<>(waiting);
                        waiting.clear();
                    }
                    for (Packet packet : packets) {
                        write(packet);
                    }
                }
            }
        });
        tunnelAdapter.setSendLifecycle(new ISendLifecycle<PikeConnection, TNRequest>() {
            @Override
            public void onPrepareSend(TNRequest send, PikeConnection connection) {
            }

            @Override
            public void onSendAborted(TNRequest send, SendException e) {
                // Aborted and failed sends both end in failed, which removes the request first, so
                // a packet gets at most one of sent or failed.
                failed(send, e);
            }

            @Override
            public void onSendError(Throwable error) {
            }

            @Override
            public void onBindConnection(TNRequest send, PikeConnection connection) {
            }

            @Override
            public PikeConnection selectConnection(TNRequest send) {
                List<PikeConnection> connections = tunnelAdapter.getConnectionManager().getConnections();
                // Every request goes on the first connection; with none, null is returned.
                return connections.isEmpty() ? null : connections.get(0);
            }

            @Override
            public boolean shouldSend(TNRequest send, PikeConnection connection) {
                return true;
            }

            @Override
            public void onSendFinished(TNRequest send) {
                // A request no longer in the map, such as one already reported failed, is ignored;
                // with no callback set, as after destroy, the packet goes unreported.
                Packet packet = sending.remove(send);
                PikeTunnel.Callback c = callback;
                if (packet != null && c != null) {
                    c.onPacketSent(packet);
                }
            }
        });
        tunnelAdapter.setSenderResult(new ISenderResult<PikeConnection, TNRequest, TNResponse>() {
            @Override
            public void onResult(TNResponse result, PikeConnection connection, int type) {
                Packet packet = packageGenerator.parseResponse(result);
                PikeTunnel.Callback c = callback;
                if (packet == null) {
                    PikeLogger.d(PikeBaseTunnelService.this.tag, "unreadable packet");
                } else if (c != null) {
                    c.onPacketReceived(packet);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                PikeLogger.e(PikeBaseTunnelService.this.tag, "read failed", throwable);
            }

            @Override
            public void onSendFailed(TNRequest sendRequest, SendException exception) {
                failed(sendRequest, exception);
            }
        });
    }

    @Override
    public abstract List<SocketAddress> getSocketAddresses();

    /**
     * Called when a stopped service is started again.
     */
    public void onRestart() {
    }

    @Override
    public void start() {
        // A second start, or any start after destroy, does nothing; onRestart runs only if stop
        // came before this start.
        if (destroyed || started) {
            return;
        }
        started = true;
        if (stopped) {
            onRestart();
        }
        connect();
    }

    @Override
    public void connect() {
        // Only a closed service connects, so a send made while connecting just waits in the queue.
        if (destroyed || state != STATE_CLOSED) {
            return;
        }
        state = STATE_CONNECTING;
        // The tunnel is started before the address check, and PikeTunnelService's
        // getSocketAddresses answers null while the tunnel reports closed; null or empty addresses
        // end the attempt at once and fail the waiting packets.
        tunnelAdapter.start();
        List<SocketAddress> addresses = getSocketAddresses();
        if (addresses == null || addresses.isEmpty()) {
            state = STATE_CLOSED;
            failWaiting(new SendException("no address to connect to"));
        }
    }

    @Override
    public void reset() {
        // Leaves started and the queue as they are, so checkHeartbeat or the next send reconnects
        // and queued packets can still go out.
        tunnelAdapter.close();
        state = STATE_CLOSED;
    }

    @Override
    public void stop() {
        started = false;
        stopped = true;
        reset();
        // Requests already in sending are not failed here.
        failWaiting(new SendException("tunnel stopped"));
    }

    @Override
    public void destroy() {
        stop();
        // destroyed is set only after stop has run; clearing the callback means later results are
        // dropped.
        destroyed = true;
        stateListeners.clear();
        callback = null;
    }

    @Override
    public void sendPacket(Packet packet) {
        boolean ready;
        synchronized (waiting) {
            // Ready needs both this service's state and the tunnel's own report.
            ready = state == STATE_CONNECTED && tunnelAdapter.isConnected();
            if (!ready) {
                waiting.add(packet);
            }
        }
        if (ready) {
            write(packet);
            return;
        }
        // A queued packet starts the service on first use or after stop; otherwise it calls
        // connect, which does nothing unless the state is closed.
        if (!started) {
            start();
        } else {
            connect();
        }
    }

    @Override
    public void checkHeartbeat() {
        // Reconnects only a started service that has fallen closed; a connecting or connected one
        // is left alone.
        if (started && state == STATE_CLOSED) {
            connect();
        }
    }

    private void write(Packet packet) {
        TNRequest request = new TNRequest(BinaryProtocolUtils.encode(packet));
        // The request is registered before it is handed to the tunnel, so a send callback that
        // fires at once still finds its packet.
        sending.put(request, packet);
        tunnelAdapter.startSend(request);
        tunnelAdapter.send(request, null);
    }

    private void failed(TNRequest request, Throwable error) {
        Packet packet = sending.remove(request);
        PikeTunnel.Callback c = callback;
        if (packet != null && c != null) {
            c.onPacketFailed(packet, error);
        }
    }

    private void failWaiting(Throwable error) {
        List<Packet> packets;
        synchronized (waiting) {
            packets = new ArrayList<>(waiting);
            waiting.clear();
        }
        PikeTunnel.Callback c = callback;
        for (Packet packet : packets) {
            if (c != null) {
                c.onPacketFailed(packet, error);
            }
        }
    }

    @Override
    public void setCallback(PikeTunnel.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void addStateListener(TunnelStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(TunnelStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public boolean isEnable() {
        return !destroyed;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isRunning() {
        return started && !tunnelAdapter.isClosed();
    }

    @Override
    public boolean isConnected() {
        // The tunnel's own report, which may differ from getState, since state only changes
        // through the paths above.
        return tunnelAdapter.isConnected();
    }
}
