// Stand-in for the network library's long-connection call factory, a network engine: each call goes
// through the tunnel at the address set with NVGlobal.debugTunnelAddress, as one plain HTTP/1.1
// exchange whose target is the request's full URL; with no tunnel address set, it fails with an IOException.
// Each call tells NVGlobal whether it reached the tunnel, and how long its connect took.
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class NVNetworkCallFactory implements RawCall.Factory {
    /**
     * The service given to create is stored here, but no call reads it: each call goes to the
     * NVGlobal tunnel address instead, unlike the library's factory, which sends its calls through
     * this service.
     */
    private final NVNetworkService service;

    private NVNetworkCallFactory(NVNetworkService service) {
        this.service = service;
    }

    public static NVNetworkCallFactory create(NVNetworkService service) {
        return new NVNetworkCallFactory(service);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile Socket socket;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                String host = NVGlobal.debugTunnelHost();
                if (host == null || host.isEmpty()) {
                    throw new IOException("no long-connection network service");
                }
                long start = System.nanoTime();
                Socket reached;
                try {
                    reached = new Socket(host, NVGlobal.debugTunnelPort());
                } catch (IOException e) {
                    NVGlobal.tunnelReached(-1);
                    throw e;
                }
                NVGlobal.tunnelReached((int) ((System.nanoTime() - start) / 1000000));
                try (Socket tunnel = reached) {
                    socket = tunnel;
                    send(tunnel.getOutputStream());
                    return receive(tunnel.getInputStream());
                }
            }

            private void send(OutputStream out) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                RequestBody source = request.body();
                if (source != null) {
                    source.writeTo(body);
                }
                StringBuilder head = new StringBuilder()
                        .append(request.method()).append(' ').append(request.url()).append(" HTTP/1.1\r\n");
                for (Header header : request.headers()) {
                    head.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
                }
                if (source != null && source.contentType() != null) {
                    head.append("Content-Type: ").append(source.contentType()).append("\r\n");
                }
                head.append("Content-Length: ").append(body.size()).append("\r\nConnection: close\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                body.writeTo(out);
                out.flush();
            }

            private RawResponse receive(InputStream in) throws IOException {
                DataInputStream data = new DataInputStream(in);
                String status = line(data);
                String[] parts = status.split(" ", 3);
                if (status.isEmpty()) {
                    throw new IOException("no answer through the tunnel from " + request.url());
                } else if (parts.length < 2) {
                    throw new IOException("bad tunnel response: " + status);
                }
                List<Header> headers = new ArrayList<>();
                String contentType = null;
                int length = -1;
                for (String line = line(data); !line.isEmpty(); line = line(data)) {
                    int colon = line.indexOf(':');
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    headers.add(new Header(name, value));
                    if (name.equalsIgnoreCase("Content-Type")) {
                        contentType = value;
                    } else if (name.equalsIgnoreCase("Content-Length")) {
                        length = Integer.parseInt(value);
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (length >= 0) {
                    byte[] buffer = new byte[length];
                    data.readFully(buffer);
                    bytes.write(buffer);
                } else {
                    for (int b = data.read(); b >= 0; b = data.read()) {
                        bytes.write(b);
                    }
                }
                return new RawResponse.Builder()
                        .url(request.url())
                        .code(Integer.parseInt(parts[1]))
                        .reason(parts.length > 2 ? parts[2] : "")
                        .headers(headers)
                        .body(ResponseBody.create(contentType, bytes.size(),
                                new java.io.ByteArrayInputStream(bytes.toByteArray())))
                        .build();
            }

            private String line(DataInputStream in) throws IOException {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                    if (b != '\r') {
                        line.write(b);
                    }
                }
                return new String(line.toByteArray(), StandardCharsets.UTF_8);
            }

            @Override
            public void cancel() {
                Socket current = socket;
                if (current != null) {
                    try {
                        current.close();
                    } catch (IOException ignored) {
                        // the call ends with its own IOException
                    }
                }
            }
        };
    }
}
