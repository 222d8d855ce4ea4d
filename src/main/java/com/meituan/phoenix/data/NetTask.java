/*
 * Builds the host-list request URL from Phoenix's service address, enqueues it on a shared OkHttp
 * client and, on a readable 2xx answer, writes the parsed PhoenixData to CIPDataStore before
 * putting it in DataProvider's cache. Failures are only logged.
 */
package com.meituan.phoenix.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.phoenix.Phoenix;
import com.meituan.phoenix.util.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the backup-host list of a key from the host-list service (the same request as
 * {@link PhoenixDataService#getPhoenixData}), then stores and caches it. Nothing is fetched while
 * no service address is set.
 */
final class NetTask {

    /**
     * One client for all fetches, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private NetTask() {
    }

    static void start(final String key, String config) {
        String base = Phoenix.getDataServiceUrl();
        // An empty key also skips the fetch.
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(key)) {
            return;
        }
        // A malformed service address gives null and no fetch.
        HttpUrl url = HttpUrl.parse(base);
        if (url == null) {
            return;
        }
        url = url.newBuilder()
                .encodedPath("/sully/v2/native/api/getSourceCityCdnList")
                .addQueryParameter("appkey", key)
                .addQueryParameter("config", config)
                .build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.log("Phoenix", "host list fetch failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Non-2xx answers are dropped silently.
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    PhoenixData data = new Gson().fromJson(response.body().string(), PhoenixData.class);
                    if (data != null) {
                        // Saved first, then cached, so the stored copy is written before readers
                        // of the cache see the new data.
                        CIPDataStore.saveData(key, data);
                        DataProvider.getInstance().putData(key, data);
                    }
                } catch (RuntimeException e) {
                    L.log("Phoenix", "host list unreadable: " + e);
                } finally {
                    // Always closed, including on early return or a parse error, so the connection
                    // is released.
                    response.close();
                }
            }
        });
    }
}
