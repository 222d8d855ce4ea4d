// Stand-in for the speech SDK's synthesis server (the host NetConstants.baseUrl names), a server on this
// machine's loopback. It answers the SDK's stream request (GET /tts/v1/stream?token&text&sample_rate...) as
// HttpSynthesizer reads it: "Content-Type: audio/pcm" and the audio as a chunked stream, 16-bit mono PCM at
// the asked sample rate, a plain tone of 200 ms for each character of the text (no real speech). A request
// with an empty text or no key (token) is refused with the JSON error body {code, msg} that the SDK reads.
// It prints each text it is asked to speak and each refusal. A plain socket server.
package com.meituan.ai.speech.fusetts.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SpeechServer implements AutoCloseable {
    /** The tone's length for each character of the text, in ms, and its pitch in Hz. */
    public static final int MS_PER_CHAR = 200;
    private static final int TONE_HZ = 440;

    private final ServerSocket socket;

    public SpeechServer() throws IOException {
        socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    answer(client);
                } catch (IOException | RuntimeException e) {
                    // closed, or a request cut off
                }
            }
        }, "speech-server");
        serving.setDaemon(true);
        serving.start();
    }

    /** http://HOST:PORT, as NetConstants.baseUrl takes it. */
    public String url() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    private static void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String target = in.readLine().split(" ")[1];
        Map<String, String> asked = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Token")) {
                asked.put("token", line.substring(colon + 1).trim());
            }
        }
        int query = target.indexOf('?');
        for (String pair : query < 0 ? new String[0] : target.substring(query + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            if (!value.isEmpty() || !asked.containsKey(kv[0])) {
                asked.put(kv[0], value);
            }
        }
        OutputStream out = client.getOutputStream();
        String path = query < 0 ? target : target.substring(0, query);
        String text = asked.getOrDefault("text", "");
        if (!path.endsWith("/tts/v1/stream")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        } else if (asked.getOrDefault("token", "").isEmpty()) {
            refuse(out, 401, "token is missing");
        } else if (text.isEmpty()) {
            refuse(out, 400, "text is empty");
        } else {
            int rate = Integer.parseInt(asked.getOrDefault("sample_rate", "16000"));
            int length = 0;
            out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/pcm\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < text.codePointCount(0, text.length()); i++) {
                byte[] tone = tone(rate);
                out.write((Integer.toHexString(tone.length) + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(tone);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                length += tone.length;
            }
            out.write("0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            System.out.println("-- speech server: \"" + text + "\", " + rate + " Hz: " + length + " bytes");
        }
        out.flush();
    }

    private static void refuse(OutputStream out, int code, String msg) throws IOException {
        byte[] body = ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        System.out.println("-- speech server: refused (" + code + ", " + msg + ")");
    }

    /** One character's tone: MS_PER_CHAR of a sine at TONE_HZ, 16-bit little-endian mono. */
    private static byte[] tone(int rate) {
        byte[] pcm = new byte[rate * MS_PER_CHAR / 1000 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (Math.sin(2 * Math.PI * TONE_HZ * i / rate) * 8000);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
