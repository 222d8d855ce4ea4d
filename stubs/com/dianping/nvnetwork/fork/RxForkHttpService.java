// Stand-in for the long-connection network SDK's plain-HTTP fork service: runs a request over HttpURLConnection, retrying failed attempts.
package com.dianping.nvnetwork.fork;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public final class RxForkHttpService {

    private static volatile RxForkHttpService instance;

    private RxForkHttpService() {
    }

    public static RxForkHttpService getInstance(Context context) {
        if (instance == null) {
            synchronized (RxForkHttpService.class) {
                if (instance == null) {
                    instance = new RxForkHttpService();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the request when subscribed; a failed attempt is tried again up to {@code retryCount}
     * times. The last failure comes back as a response carrying the error.
     */
    public Observable<Response> exec(final Request request, final int retryCount) {
        return Observable.fromCallable(() -> {
            Exception last = null;
            for (int attempt = 0; attempt <= Math.max(0, retryCount); attempt++) {
                try {
                    return execOnce(request);
                } catch (IOException e) {
                    last = e;
                }
            }
            return new Response.Builder().statusCode(-1).error(last).build();
        });
    }

    private static Response execOnce(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            String method = request.method() == null ? "GET" : request.method();
            connection.setRequestMethod(method);
            if (request.headers() != null) {
                for (Map.Entry<String, String> header : request.headers().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            InputStream body = request.input();
            if (body != null && !"GET".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    copy(body, os);
                }
            }
            int code = connection.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    copy(stream, out);
                }
            }
            Response.Builder builder = new Response.Builder().statusCode(code).headers(headers).result(out.toByteArray());
            if (code >= 400) {
                builder.error("HTTP " + code);
            }
            return builder.build();
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
