/*
 * Decodes TLS packages into binary packages per connection, and each connection owns a
 * BinaryFrameParser made on connect and dropped on disconnect. unpack feeds the parser, moves
 * every finished frame for the opCode into the output list and then always clears that queue.
 * Parse and size-limit failures also remove the connection from the tunnel before the exception is
 * rethrown.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.exception.DataSizeLimitException;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryUnPacker<C extends BinaryConnection> implements UnPacker<C, TlsRPackage, BinaryRPackage> {
    private BinaryTunnel<C> tunnel;
    /**
     * A ConcurrentHashMap, so connect, disconnect and unpack running on different threads can all
     * use the map.
     */
    private Map<C, BinaryFrameParser> parsers = new ConcurrentHashMap<>();
    private int mode;

    public BinaryUnPacker(BinaryTunnel<C> binaryTunnel) {
        tunnel = binaryTunnel;
        mode = binaryTunnel.getMode();
    }

    @Override
    public void onConnect(C connection) {
        parsers.put(connection, new BinaryFrameParser(tunnel.getMaxFrameSize()));
    }

    @Override
    public void onDisconnect(C connection) {
        parsers.remove(connection);
    }

    @Override
    public void unpack(C connection, int opCode, TlsRPackage r, List<BinaryRPackage> list) throws Exception {
        if (!tunnel.isEnabled()) {
            // With the tunnel disabled, the buffer passes through, with the TLS timestamp as frame
            // id and 0 as sequence.
            list.add(BinaryRPackage.of(r.getBuffer(), r.getTimestamp(), 0L));
            return;
        }
        BinaryFrameParser p = parsers.get(connection);
        if (p == null) {
            // No parser means the connection never connected or has already disconnected, so the
            // package is dropped.
            return;
        }
        try {
            p.feed(r, opCode);
            Queue<BinaryFrame> frames = p.getFrames(opCode);
            if (frames == null || frames.isEmpty()) {
                return;
            }
            while (true) {
                BinaryFrame poll = frames.poll();
                if (poll == null) {
                    break;
                }
                // The frame's body, start time and end time become the buffer, frame id and
                // sequence.
                list.add(BinaryRPackage.of(poll.data, poll.startTime, poll.endTime));
            }
        } catch (Exception e) {
            // Other exceptions are rethrown without dropping the connection.
            if (e instanceof DataParseException || e instanceof DataSizeLimitException) {
                tunnel.removeConnection(connection);
            }
            throw e;
        } finally {
            // Runs on success and on failure, so frames left in the queue after an exception are
            // discarded.
            p.finishFrame(opCode);
        }
    }
}
