// Stand-in for the CV log SDK's upload service client (its frame-sampling backend is not reachable here): posts JSON to the configured server.
package com.meituan.android.edfu.cvlog.netservice;

import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.edfu.cvlog.netservice.bean.ConfigResult;
import com.meituan.android.edfu.cvlog.netservice.bean.ImageResult;
import com.meituan.android.edfu.cvlog.netservice.bean.ImageSaveRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Fetches a project's upload settings and saves sampled frames, against the release server or,
 * with env 1, the test server.
 */
public class NetService {

    private final String baseUrl;
    private final Gson gson = new Gson();

    private NetService(Builder builder) {
        baseUrl = builder.env == 1 ? builder.testUrl : builder.releaseUrl;
    }

    public void init(Context context) {
    }

    public Observable<ConfigResult> getConfig(String projectId, String groupId) {
        return Observable.fromCallable(() -> gson.fromJson(request("GET", "/config?project_id="
                + URLEncoder.encode(projectId, "UTF-8") + "&group_id=" + URLEncoder.encode(groupId, "UTF-8"), null),
                ConfigResult.class)).subscribeOn(Schedulers.io());
    }

    public Observable<ImageResult> saveImage(ImageSaveRequest request) {
        return Observable.fromCallable(() -> gson.fromJson(request("POST", "/image/save", gson.toJson(request)),
                ImageResult.class)).subscribeOn(Schedulers.io());
    }

    private String request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private String releaseUrl;
        private String testUrl;
        private int env;

        public Builder releaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
            return this;
        }

        public Builder testUrl(String testUrl) {
            this.testUrl = testUrl;
            return this;
        }

        public Builder env(int env) {
            this.env = env;
            return this;
        }

        public NetService build() {
            return new NetService(this);
        }
    }
}
