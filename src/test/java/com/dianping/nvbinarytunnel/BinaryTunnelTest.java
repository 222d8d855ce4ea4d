/*
 * Each test starts a one-connection server thread on a free local port, then a tunnel pointed only
 * at that port. The tunnel's callbacks count down the opened and lost latches, and they put
 * results, errors, failed connections and aborted sends on a single events queue. A test sends a
 * package and then takes the next event, checking its type to see which path the tunnel took. The
 * server reads each frame as flag, mode, variable length and body, and answers it with either a
 * fixed reply or an echo.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.IConnectionCreator;
import com.dianping.nvtunnelkit.kit.IConnectionLifecycle;
import com.dianping.nvtunnelkit.kit.ISendLifecycle;
import com.dianping.nvtunnelkit.kit.ISenderResult;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.nio.NIOSocketImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The binary tunnel over the TLS tunnel and the tunnel kit, on a real socket to a server on this
 * machine: a package goes out framed (flag 2, mode, variable length, body) and the server's frames
 * come back as packages, an empty-bodied one too; a frame with a bad flag drops the connection; a
 * refused connect is a connection error, and a send with no connection is aborted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinaryTunnelTest {

    /**
     * Bound to port 0 so the system picks a free port, which startTunnel reads back.
     */
    private ServerSocket server;
    private BinaryTunnel<BinaryConnection> tunnel;
    /**
     * Holds mixed types (BinaryRPackage, Throwable, BinaryConnection or SendException), so each
     * test polls it and checks the result with instanceof.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Released by onConnectionOpened, and the tests wait on it before sending.
     */
    private final CountDownLatch opened = new CountDownLatch(1);
    /**
     * Released by onDisconnected, and the bad-flag test waits on it.
     */
    private final CountDownLatch lost = new CountDownLatch(1);

    @After
    public void tearDown() throws Exception {
        // Either one may still be null if a test fails before creating it.
        if (tunnel != null) {
            tunnel.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /** The server answers each frame it reads with the given reply, or an echo frame when null. */
    private void serve(final byte[] reply) throws Exception {
        server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                while (true) {
                    int flag = in.read();
                    // A negative read means the tunnel closed its end, which ends the server
                    // thread.
                    if (flag < 0) {
                        return;
                    }
                    int mode = in.read();
                    byte[] body = new byte[readLength(in)];
                    in.readFully(body);
                    // A fixed reply is sent unchanged for every frame read, whatever that frame
                    // contains.
                    byte[] answer = reply;
                    if (answer == null) {
                        // The echo keeps the frame's flag and mode and puts "echo:" before the
                        // body, so the answer can be told apart from the bytes sent.
                        byte[] echo = ("echo:" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        ByteArrayOutputStream frame = new ByteArrayOutputStream();
                        frame.write(flag);
                        frame.write(mode);
                        byte[] length = new byte[4];
                        // A 4-byte buffer holds the encoded length, and the return value of
                        // encodeVariableLength is used as the count of length bytes to write.
                        frame.write(length, 0, BinaryUtil.encodeVariableLength(length, echo.length));
                        frame.write(echo);
                        answer = frame.toByteArray();
                    }
                    out.write(answer);
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        // Made a daemon so that a thread still blocked in accept or read does not keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Decodes a length made of 7-bit groups, lowest group first, where a set high bit means
     * another byte follows. For 300 the bytes are 0xAC then 0x02, giving 0x2C + (2 << 7) = 44 +
     * 256 = 300.
     */
    private static int readLength(InputStream in) throws Exception {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = in.read();
            value |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    private void startTunnel() {
        final SocketAddress address = new InetSocketAddress("127.0.0.1", server.getLocalPort());
        tunnel = new BinaryTunnel<>(RuntimeEnvironment.getApplication(), new TunnelConfig(), new AddressDelegate() {
            @Override
            public List<SocketAddress> getSocketAddresses() {
                return Collections.singletonList(address);
            }
        });
        tunnel.setEnabled(true);
        // The tunnel's mode is set to 7, and the echo server sends back whatever mode byte it
        // reads.
        tunnel.setMode(7);
        tunnel.setConnectionCreator(new IConnectionCreator<BinaryConnection>() {
            @Override
            public BinaryConnection createConnection(ConnectionConfig config, SocketAddress socketAddress) {
                // Each connection is a BinaryConnection over a fresh NIOSocketImpl for the given
                // address.
                return new BinaryConnection(config, socketAddress, new NIOSocketImpl());
            }

            @Override
            public void onConnectionReady(BinaryConnection connection) {
            }
        });
        tunnel.setConnectionLifecycle(new IConnectionLifecycle<BinaryConnection>() {
            @Override
            public void onConnectionOpened(BinaryConnection connection) {
                opened.countDown();
            }

            @Override
            public void onDisconnected(BinaryConnection connection) {
                lost.countDown();
            }

            @Override
            public void onConnectionError(BinaryConnection connection, Throwable error) {
                // A failed connection is put on the queue itself, which is how the refused-connect
                // test recognises the error.
                events.add(connection);
            }
        });
        tunnel.setSendLifecycle(new ISendLifecycle<BinaryConnection, BinarySPackage>() {
            @Override
            public void onPrepareSend(BinarySPackage send, BinaryConnection connection) {
            }

            @Override
            public void onSendAborted(BinarySPackage send, SendException e) {
                events.add(e);
            }

            @Override
            public void onSendError(Throwable error) {
            }

            @Override
            public void onBindConnection(BinarySPackage send, BinaryConnection connection) {
            }

            @Override
            public BinaryConnection selectConnection(BinarySPackage send) {
                // Each send goes to the first connection held. With none held this returns null,
                // and the refused-connect test expects that send to be aborted.
                List<BinaryConnection> connections = tunnel.getConnectionManager().getConnections();
                return connections.isEmpty() ? null : connections.get(0);
            }

            @Override
            public boolean shouldSend(BinarySPackage send, BinaryConnection connection) {
                return true;
            }

            @Override
            public void onSendFinished(BinarySPackage send) {
            }
        });
        tunnel.setSenderResult(new ISenderResult<BinaryConnection, BinarySPackage, BinaryRPackage>() {
            @Override
            public void onResult(BinaryRPackage result, BinaryConnection connection, int type) {
                events.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                events.add(throwable);
            }

            @Override
            public void onSendFailed(BinarySPackage sendRequest, SendException exception) {
            }
        });
        tunnel.start();
    }

    private void send(String text) {
        BinarySPackage pkg = BinarySPackage.wrap(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
        // startSend is called before send with the same package, and send gets null as its second
        // argument.
        tunnel.startSend(pkg);
        tunnel.send(pkg, null);
    }

    @Test
    public void framesGoOutAndComeBackThroughTheLayers() throws Exception {
        serve(null);
        startTunnel();
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        assertTrue(tunnel.isConnected());

        // 300 characters need a two-byte variable length, so the length takes the multi-byte path
        // in both directions.
        String body = new String(new char[300]).replace('\0', 'x');
        send(body);

        Object event = events.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(event), event instanceof BinaryRPackage);
        ByteBuffer data = ((BinaryRPackage) event).getBuffer();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        assertEquals("echo:" + body, new String(bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void aFrameWithAnEmptyBodyComesBackAsAnEmptyPackage() throws Exception {
        // Flag 2, mode 0 and length 0 make a frame with no body bytes.
        serve(new byte[]{2, 0, 0});
        startTunnel();
        assertTrue(opened.await(5, TimeUnit.SECONDS));

        send("hello");

        Object event = events.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(event), event instanceof BinaryRPackage);
        assertEquals(0, ((BinaryRPackage) event).getBuffer().remaining());
    }

    @Test
    public void aFrameWithABadFlagDropsTheConnection() throws Exception {
        // Flag 9 appears where 2 is expected, followed by mode 0, length 1 and one body byte.
        serve(new byte[]{9, 0, 1, 0});
        startTunnel();
        assertTrue(opened.await(5, TimeUnit.SECONDS));

        send("hello");

        Object event = events.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(event), event instanceof Throwable);
        assertTrue(lost.await(5, TimeUnit.SECONDS));
        // After the disconnect, the connection manager holds no connection.
        assertTrue(tunnel.getConnectionManager().getConnections().isEmpty());
    }

    @Test
    public void aRefusedConnectIsReportedAndASendWithNoConnectionIsAborted() throws Exception {
        serve(null);
        // Closing the server before the tunnel starts leaves the port without a listener, so the
        // connect is refused.
        server.close();
        startTunnel();

        Object event = events.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(event), event instanceof BinaryConnection);
        // A retry may be connecting again; the send goes out once no connection is held.
        long deadline = System.currentTimeMillis() + 5000;
        while (!tunnel.getConnectionManager().getConnections().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        send("hello");

        event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        // With no connection held, the send comes back through onSendAborted as a SendException.
        assertTrue(String.valueOf(event), event instanceof SendException);
    }
}
