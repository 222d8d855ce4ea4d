/*
 * Keeps two identity maps, each the inverse of the other: S to placeholder and placeholder to S.
 * placeholderOf fills them on first use and endSend empties them. startSend and send pass the
 * placeholder down; send first picks a connection, packs the S for it and copies the result into
 * the placeholder. The parent's events come back through the listeners that listen installs; these
 * look up the S and report it to this layer's own listeners, or drop the event once the S is gone.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.exception.SendException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries one layer's S packages over the layer below (the parent, which takes S2) and turns its
 * R2 results back into R. Each S stands below as a placeholder S2 (wrapRequest) from its start;
 * on send the packer's S2 for the chosen connection is taken over into the placeholder, so the
 * parent's events about the placeholder are reported as events about the S. The packers hear of
 * each connection when it opens and when it closes.
 */
public abstract class BaseTransmitter<C extends TunnelKitConnection, S, R, S2, R2> implements Transmitter<C, S, R> {

    private final Transmitter<C, ? super S2, R2> parent;
    private final Packer<C, S, S2> packer;
    private final UnPacker<C, R2, R> unPacker;

    /**
     * Keyed by identity, so two requests that are equal by equals still get separate placeholders.
     */
    private final Map<S, S2> placeholders = Collections.synchronizedMap(new IdentityHashMap<S, S2>());
    private final Map<Object, S> requests = Collections.synchronizedMap(new IdentityHashMap<Object, S>());

    /**
     * Each callback reads these into a local once, so a listener set or cleared in the meantime
     * cannot change between the null check and the call.
     */
    private volatile ISendLifecycle<C, S> sendLifecycle;
    private volatile ISenderResult<C, S, R> senderResult;
    private volatile ISendProcessLifecycle<C, S> sendProcessLifecycle;

    public BaseTransmitter(Transmitter<C, ? super S2, R2> parent,
                           Packer.Generator<C, S, S2> packerGenerator,
                           UnPacker.Generator<C, R2, R> unPackerGenerator) {
        this.parent = parent;
        this.packer = packerGenerator.createPacker();
        this.unPacker = unPackerGenerator.createUnPacker();
        listen(parent);
    }

    /**
     * Called once per S until endSend drops it. The result must implement DataUpdater of S2; if it
     * does not, send aborts when it copies the packed data in.
     */
    protected abstract S2 wrapRequest(S sRequest);

    @Override
    public void startSend(S sRequest) {
        // The placeholder goes down at once, before any packing, so the parent can track the
        // request from its start.
        parent.startSend(placeholderOf(sRequest));
    }

    @Override
    public void send(S sRequest, C connection) {
        S2 placeholder = placeholderOf(sRequest);
        // When no connection is given, the send lifecycle may choose one; if neither gives one,
        // the S is aborted and its entries are released.
        if (connection == null) {
            ISendLifecycle<C, S> lifecycle = sendLifecycle;
            connection = lifecycle == null ? null : lifecycle.selectConnection(sRequest);
        }
        if (connection == null) {
            aborted(sRequest, new SendException("no connection to send on"));
            return;
        }
        try {
            // Packed for the chosen connection, since the packer is told of each connection when
            // it opens. A failure here, including the cast to DataUpdater, becomes an abort that
            // keeps the cause.
            S2 packed = packer.pack(connection, sRequest);
            ((DataUpdater<S2>) placeholder).updateFrom(packed);
        } catch (Exception e) {
            aborted(sRequest, new SendException("pack failed", e));
            return;
        }
        // The placeholder goes down, not the packed value, so every later event from the parent
        // names an object that requests maps back to the S.
        parent.send(placeholder, connection);
    }

    @Override
    public void endSend(S sRequest) {
        // A second endSend finds nothing and does nothing. Once both entries are gone, the
        // parent's later events about the placeholder are dropped.
        S2 placeholder = placeholders.remove(sRequest);
        if (placeholder != null) {
            requests.remove(placeholder);
            parent.endSend(placeholder);
        }
    }

    public void handleConnectionOpened(final C connection) {
        packer.onConnect(connection);
        unPacker.onConnect(connection);
        // Each call adds another close listener, so a connection passed in twice makes the packers
        // hear of its disconnect twice.
        connection.addCloseListener(new Runnable() {
            @Override
            public void run() {
                packer.onDisconnect(connection);
                unPacker.onDisconnect(connection);
            }
        });
    }

    /**
     * The packers were told when the connection opened; a ready connection needs nothing more here.
     */
    public void handleConnectionReady(C connection) {
    }

    @Override
    public void setSendLifecycle(ISendLifecycle<C, S> sendLifecycle) {
        this.sendLifecycle = sendLifecycle;
    }

    @Override
    public void setSenderResult(ISenderResult<C, S, R> senderResult) {
        this.senderResult = senderResult;
    }

    @Override
    public void setSendProcessLifecycle(ISendProcessLifecycle<C, S> sendProcessLifecycle) {
        this.sendProcessLifecycle = sendProcessLifecycle;
    }

    private S2 placeholderOf(S sRequest) {
        synchronized (placeholders) {
            // The check and both puts happen under one lock, so a concurrent startSend and send
            // for the same S share one placeholder.
            S2 placeholder = placeholders.get(sRequest);
            if (placeholder == null) {
                placeholder = wrapRequest(sRequest);
                placeholders.put(sRequest, placeholder);
                requests.put(placeholder, sRequest);
            }
            return placeholder;
        }
    }

    private void aborted(S sRequest, SendException e) {
        ISendLifecycle<C, S> lifecycle = sendLifecycle;
        if (lifecycle != null) {
            lifecycle.onSendAborted(sRequest, e);
        }
        // The lifecycle hears of the abort before the entries are removed; after that, events
        // about its placeholder are dropped.
        endSend(sRequest);
    }

    private <T> void listen(final Transmitter<C, T, R2> below) {
        below.setSenderResult(new ISenderResult<C, T, R2>() {
            @Override
            public void onResult(R2 result, C connection, int type) {
                ISenderResult<C, S, R> listener = senderResult;
                List<R> out = new ArrayList<>();
                try {
                    // One frame can unpack into zero or several results; for example,
                    // TNBaseTunnel's unpacker adds none for a key packet that its handshake took.
                    // If unpack throws, nothing gathered so far is reported and the listener gets
                    // the error instead.
                    unPacker.unpack(connection, type, result, out);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                    return;
                }
                if (listener != null) {
                    for (R r : out) {
                        listener.onResult(r, connection, type);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ISenderResult<C, S, R> listener = senderResult;
                if (listener != null) {
                    listener.onError(throwable);
                }
            }

            @Override
            public void onSendFailed(T sendRequest, SendException exception) {
                // A send failure below is passed up but does not end the S; its entries stay until
                // a finish, an abort or an endSend.
                S s = requests.get(sendRequest);
                ISenderResult<C, S, R> listener = senderResult;
                if (s != null && listener != null) {
                    listener.onSendFailed(s, exception);
                }
            }
        });
        below.setSendLifecycle(new ISendLifecycle<C, T>() {
            @Override
            public void onPrepareSend(T send, C connection) {
                S s = requests.get(send);
                ISendLifecycle<C, S> lifecycle = sendLifecycle;
                if (s != null && lifecycle != null) {
                    lifecycle.onPrepareSend(s, connection);
                }
            }

            @Override
            public void onSendAborted(T send, SendException e) {
                S s = requests.get(send);
                if (s != null) {
                    // An abort below takes the same path as one raised here: the lifecycle hears
                    // of it and the S is released.
                    aborted(s, e);
                }
            }

            @Override
            public void onSendError(Throwable error) {
                ISendLifecycle<C, S> lifecycle = sendLifecycle;
                if (lifecycle != null) {
                    lifecycle.onSendError(error);
                }
            }

            @Override
            public void onBindConnection(T send, C connection) {
                S s = requests.get(send);
                ISendLifecycle<C, S> lifecycle = sendLifecycle;
                if (s != null && lifecycle != null) {
                    lifecycle.onBindConnection(s, connection);
                }
            }

            @Override
            public C selectConnection(T send) {
                S s = requests.get(send);
                ISendLifecycle<C, S> lifecycle = sendLifecycle;
                return s == null || lifecycle == null ? null : lifecycle.selectConnection(s);
            }

            @Override
            public boolean shouldSend(T send, C connection) {
                S s = requests.get(send);
                ISendLifecycle<C, S> lifecycle = sendLifecycle;
                // False unless both the S and a lifecycle exist, so without a lifecycle the parent
                // is told not to send.
                return s != null && lifecycle != null && lifecycle.shouldSend(s, connection);
            }

            @Override
            public void onSendFinished(T send) {
                S s = requests.get(send);
                ISendLifecycle<C, S> lifecycle = sendLifecycle;
                if (s != null) {
                    if (lifecycle != null) {
                        lifecycle.onSendFinished(s);
                    }
                    // A finished send releases the S right after its lifecycle has heard of it.
                    endSend(s);
                }
            }
        });
        below.setSendProcessLifecycle(new ISendProcessLifecycle<C, T>() {
            @Override
            public void onProcessStart(T send, C connection, byte type) {
                // Process events pass through with their type byte unchanged; only the placeholder
                // is swapped for its S.
                S s = requests.get(send);
                ISendProcessLifecycle<C, S> lifecycle = sendProcessLifecycle;
                if (s != null && lifecycle != null) {
                    lifecycle.onProcessStart(s, connection, type);
                }
            }

            @Override
            public void onProgress(T send, C connection, long total, int percent, byte type) {
                S s = requests.get(send);
                ISendProcessLifecycle<C, S> lifecycle = sendProcessLifecycle;
                if (s != null && lifecycle != null) {
                    lifecycle.onProgress(s, connection, total, percent, type);
                }
            }

            @Override
            public void onProcessEnd(T send, C connection, byte type) {
                S s = requests.get(send);
                ISendProcessLifecycle<C, S> lifecycle = sendProcessLifecycle;
                if (s != null && lifecycle != null) {
                    lifecycle.onProcessEnd(s, connection, type);
                }
            }
        });
    }
}
