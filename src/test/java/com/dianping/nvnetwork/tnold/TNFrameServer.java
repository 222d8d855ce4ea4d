package com.dianping.nvnetwork.tnold;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

/**
 * Test set-up: a server on this machine for one tunnel connection. It reads the binary frames of
 * the TN secure protocol (flag 2, mode, variable length; inside: version, device type, flag, secure
 * bit, the plain JSON after its length, then the rest) and hands each to the test's handler, until
 * the connection ends; write and answer send a frame back.
 */
public final class TNFrameServer {

    /** What a test does with each frame read; out is the connection's stream. */
    public interface Handler {
        void onFrame(Frame frame, OutputStream out) throws Exception;
    }

    /** One frame read: its flag, its plain JSON and what follows. */
    public static final class Frame {
        public final int flag;
        public final JSONObject plain;
        private final ByteBuffer rest;

        Frame(byte[] frame) throws Exception {
            flag = frame[2];
            rest = ByteBuffer.wrap(frame);
            rest.position(4);
            byte[] json = new byte[rest.getShort()];
            rest.get(json);
            plain = new JSONObject(new String(json, StandardCharsets.UTF_8));
        }

        /** The head after the plain JSON (the url of a request), read after its length. */
        public byte[] head() {
            byte[] head = new byte[rest.getShort()];
            rest.get(head);
            return head;
        }

        /** What is left of the frame. */
        public byte[] body() {
            return Arrays.copyOfRange(rest.array(), rest.position(), rest.limit());
        }
    }

    private final ServerSocket socket;
    private final Handler handler;
    private final Consumer<Exception> failed;
    private volatile Socket connection;
    private volatile OutputStream out;

    /** Listens on a free port and serves on a thread of this name; failed hears why serving stopped (null: nobody). */
    public TNFrameServer(String name, Handler handler, Consumer<Exception> failed) throws IOException {
        this.handler = handler;
        this.failed = failed;
        socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, name);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The connection's stream, once the client is in. */
    public OutputStream out() {
        return out;
    }

    /** Stops listening; a connection made stays open. */
    public void close() throws IOException {
        socket.close();
    }

    /** Ends the connection made (if any). */
    public void disconnect() throws IOException {
        if (connection != null) {
            connection.close();
        }
    }

    private void serve() {
        try (Socket accepted = socket.accept()) {
            connection = accepted;
            DataInputStream in = new DataInputStream(accepted.getInputStream());
            out = accepted.getOutputStream();
            while (in.read() == 2) {
                in.read();
                int length = 0;
                for (int shift = 0; ; shift += 7) {
                    int b = in.read();
                    length |= (b & 0x7f) << shift;
                    if ((b & 0x80) == 0) {
                        break;
                    }
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                handler.onFrame(new Frame(frame), out);
            }
        } catch (Exception e) {
            if (failed != null) {
                failed.accept(e);
            }
        }
    }

    /** Answers with a frame of this flag whose plain JSON holds zip type -1 and the id (if any). */
    public static void answer(OutputStream out, int flag, String id, byte[] body) throws Exception {
        JSONObject json = new JSONObject().put("z", -1);
        if (id != null) {
            json.put("i", id);
        }
        write(out, flag, 0, json.toString().getBytes(StandardCharsets.UTF_8), body);
    }

    public static void write(OutputStream out, int flag, int secure, byte[] plain, byte[] body) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int length = 4 + 2 + plain.length + body.length;
        frame.write(2);
        frame.write(0);
        for (; length >= 0x80; length >>>= 7) {
            frame.write((length & 0x7f) | 0x80);
        }
        frame.write(length);
        frame.write(new byte[]{1, 0, (byte) flag, (byte) secure, (byte) (plain.length >> 8), (byte) plain.length});
        frame.write(plain);
        frame.write(body);
        out.write(frame.toByteArray());
        out.flush();
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
