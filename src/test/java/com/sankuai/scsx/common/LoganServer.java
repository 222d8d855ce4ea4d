// Stand-in for the log (Logan) server, the host the setting logan.upload.host names, on this machine's
// loopback: HTTPS (the host's TLS, the certificate com/dianping/networklog/upload-server.p12, which trust()
// has this machine trust beside the system's CAs). It takes the log SDK's posts to /logger/upload (the day
// in the header fileDate, the day's log file as the body), keeps each posted day's log, prints its date
// and size and answers success; a post with no body (the status report before a pushed upload) is
// printed (its day, task, statusCode and needUpload) and answered success too.
package com.sankuai.scsx.common;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LoganServer implements Closeable {

    private final HttpsServer server;
    private final KeyStore keys;
    /** The posted logs, each "DATE LOG". */
    private final List<String> logs = new CopyOnWriteArrayList<>();

    public LoganServer() throws IOException, GeneralSecurityException {
        this(0);
    }

    /** On {@code port} of the loopback (0: any free one). */
    public LoganServer(int port) throws IOException, GeneralSecurityException {
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = LoganServer.class.getResourceAsStream("/com/dianping/networklog/upload-server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/logger/upload", this::upload);
        server.start();
    }

    /** HOST:PORT, as logan.upload.host takes it. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The logs posted so far, each "DATE LOG". */
    public List<String> logs() {
        return logs;
    }

    /** This machine's HTTPS connections trust the server's certificate, beside the system's CAs. */
    public void trust() throws IOException, GeneralSecurityException {
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        for (X509Certificate ca : ((X509TrustManager) system.getTrustManagers()[0]).getAcceptedIssuers()) {
            trusted.setCertificateEntry(ca.getSubjectX500Principal().getName() + ca.getSerialNumber(), ca);
        }
        trusted.setCertificateEntry("log server", keys.getCertificate(keys.aliases().nextElement()));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] log = exchange.getRequestBody().readAllBytes();
        if (log.length > 0) {
            String date = exchange.getRequestHeaders().getFirst("fileDate");
            logs.add(date + " " + new String(log, StandardCharsets.UTF_8));
            System.out.println("-- log server: the log of " + date + ", " + log.length + " bytes");
        } else {
            Headers status = exchange.getRequestHeaders();
            System.out.println("-- log server: the status of " + status.getFirst("fileDate") + " (task " + status.getFirst("taskId")
                    + "): statusCode " + status.getFirst("statusCode") + ", needUpload " + status.getFirst("needUpload"));
        }
        byte[] reply = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
