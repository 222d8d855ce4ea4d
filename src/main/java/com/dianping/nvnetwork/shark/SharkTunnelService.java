/*
 * Bridges the app's Request/Response Observables to a TN tunnel. When an exec is subscribed, it
 * reads the request body, records the subscriber in pending under the request id, starts the
 * tunnel if needed, waits for the tunnel to report itself available and then hands over the
 * request. The tunnel's callback, on its own thread, takes the subscriber back out of pending by
 * the same id and emits exactly one response. So the ids in pending are the only link between a
 * send and its answer, and available is the only signal the sending thread waits on.
 */
package com.dianping.nvnetwork.shark;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvnetwork.tnold.TNTunnel;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * One shark tunnel of a use type (the old TCP tunnel or the QUIC one), over the app's tunnel
 * address (NVGlobal's): a request goes as a
 * TN request (its url and body, under its id) and its answer comes back as the response (the
 * answer's body, status 200); a request that can't be sent gets status -100 with the error. The
 * tunnel opens on the first request or on warm-up.
 */
public class SharkTunnelService {

    /**
     * The tunnels a request can take; each names its tunnel (its config's app key).
     */
    public enum UseType {
        /**
         * Each constant's name doubles as the tunnel's app key, so it tells apart the tunnels made
         * by separate services.
         */
        TCP_OLD("shark_tcp_old"),
        QUIC("shark_quic");

        public final String tunnelName;

        UseType(String tunnelName) {
            this.tunnelName = tunnelName;
        }
    }

    /**
     * Either a QuicTunnel or a SharkOldTunnel, chosen once in the constructor; getAdapter hands
     * out this same object.
     */
    private final TNTunnel<?> tunnel;
    /**
     * Keyed by request id. Whichever of onResponse or onSendFailed removes an entry first answers
     * it, so each subscriber gets at most one response. A second exec with the same id replaces
     * the earlier subscriber.
     */
    private final Map<String, Subscriber<? super Response>> pending = new ConcurrentHashMap<>();
    /**
     * Set only inside synchronized warmUp, so tunnel.start runs at most once per service.
     */
    private volatile boolean started;
    // the tunnel is available once its layers know a connection (an open socket alone may not be)
    private volatile boolean available;

    public SharkTunnelService(Context context, UseType useType) {
        TunnelConfig tunnelConfig = new TunnelConfig().setAppKey(useType.tunnelName);
        // Left at field defaults: zip type 0, compression off, no host list.
        TNTunnelConfig config = new TNTunnelConfig();
        // Both kinds of tunnel get addresses() as their source of server addresses.
        TNTunnelWrapper<?> tunnel = useType == UseType.QUIC
                ? new QuicTunnel(context, config, tunnelConfig, SharkTunnelService::addresses)
                : new SharkOldTunnel(context, config, tunnelConfig, SharkTunnelService::addresses);
        tunnel.setCallback(new TNCallback() {
            @Override
            public void onSendSuccess(TNSession session) {
            }

            @Override
            public void onStatusMessage(TNSession session, String message) {
            }

            @Override
            public void onResponse(TNSession session) {
                // Null when the id was never registered or was already answered.
                Subscriber<? super Response> subscriber = pending.remove(session.request.id);
                if (subscriber != null) {
                    // The same body bytes serve as both the parsed result and the raw data.
                    subscriber.onNext(new Response.Builder().statusCode(200).result(session.response.body)
                            .rawData(session.response.body).build());
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onSendFailed(TNSession session, SendException exception) {
                Subscriber<? super Response> subscriber = pending.remove(session.request.id);
                if (subscriber != null) {
                    subscriber.onNext(new Response.Builder().statusCode(-100).error(exception).build());
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        // The tunnel's lifecycle reports flip available, and send's waiting loop reads it.
        tunnel.setTunnelLifecycle(isAvailable -> available = isAvailable);
        this.tunnel = tunnel;
    }

    private static List<SocketAddress> addresses() {
        String host = NVGlobal.debugTunnelHost();
        // With no debug host set, the tunnel gets an empty address list.
        if (host == null) {
            return Collections.emptyList();
        }
        return Collections.<SocketAddress>singletonList(new InetSocketAddress(host, NVGlobal.debugTunnelPort()));
    }

    public Observable<Response> exec(final Request request) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                TNRequest tnRequest;
                try {
                    // The whole body is read into memory first. A read failure is answered right
                    // away with -100, before any pending entry exists.
                    tnRequest = new TNRequest(readAll(request.input()));
                } catch (IOException e) {
                    subscriber.onNext(new Response.Builder().statusCode(-100).error(e).build());
                    subscriber.onCompleted();
                    return;
                }
                // The id must be set before the put below, since it is the pending key the
                // callbacks look up.
                tnRequest.id = request.reqId();
                tnRequest.url = request.url();
                tnRequest.isHttpRequest = true;
                tnRequest.needConnect = true;
                // Registered before sending, so that an answer arriving quickly on the tunnel's
                // thread still finds its subscriber.
                pending.put(tnRequest.id, subscriber);
                // The first exec starts the tunnel; later calls return at once.
                warmUp();
                send(tnRequest, request.timeout());
            }
        });
    }

    private void send(TNRequest request, int timeout) {
        // A timeout of 0 or less means 15000 ms; e.g. timeout 0 gives a deadline 15 s from now.
        // The wait runs on the subscribing thread, blocking it in 20 ms steps.
        long deadline = System.currentTimeMillis() + (timeout > 0 ? timeout : 15000);
        // A request waits for the tunnel's first connection.
        while (!available && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the request is still sent.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached whether the wait ended by availability, deadline or interrupt, so the request
        // can go out before any connection is known.
        tunnel.startSend(request);
        tunnel.send(request, null);
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null input stream gives an empty body.
        if (input != null) {
            byte[] buffer = new byte[4096];
            // Stops at the first read that returns 0 or -1.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /**
     * Opens the tunnel's connections ahead of its first request.
     */
    public synchronized void warmUp() {
        if (!started) {
            started = true;
            tunnel.start();
        }
    }

    public NvTunnelCoreBaseAdapter getAdapter() {
        return tunnel;
    }

    public int getConnectionCount() {
        // Counts every connection the manager holds, connected or not, unlike getActiveCount.
        return tunnel.getConnectionManager().getConnections().size();
    }

    /**
     * The connections open now.
     */
    public int getActiveCount() {
        int count = 0;
        for (TNBaseConnection connection : tunnel.getConnectionManager().getConnections()) {
            if (connection.isConnected()) {
                count++;
            }
        }
        return count;
    }
}
