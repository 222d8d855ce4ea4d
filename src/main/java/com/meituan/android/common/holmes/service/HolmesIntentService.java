/*
 * Handles command-fetch requests on the IntentService worker thread. An intent whose "from" extra
 * equals FROM_URL carries a JSON string in "data". The "url" field of that JSON gets the SDK
 * version and the device UUID appended as path segments, and the result is requested over HTTP
 * without blocking. A response whose JSON has "enabled" true is passed whole to
 * CommandManager.handleCommand. Every other outcome, from bad input to a network failure, goes
 * through reportError.
 */
package com.meituan.android.common.holmes.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.CommandManager;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.uuid.GetUUID;
import com.sankuai.common.utils.ServiceForegroundHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步命令通道
 * <p/>
 * 处理拉取命令等异步事件
 */
public class HolmesIntentService extends IntentService {

    private static String threadName = "HolmesIntentService";

    public static final String EXTRA_FROM = "from";
    public static final int FROM_URL = 1;

    public HolmesIntentService() {
        // threadName is the name given to the single worker thread that runs onHandleIntent.
        super(threadName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceForegroundHelper.startForeground(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // Intents without the extra get -1 and, like any value other than FROM_URL, are ignored.
        int from = intent.getIntExtra(EXTRA_FROM, -1);
        if (from == FROM_URL) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject json = new JSONObject(data);
                String url = json.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // For a url ending in /cmd the fetched path becomes /cmd/<version>/<uuid>,
                    // with each added part encoded as a path segment by Uri.Builder.
                    Uri uri = Uri.parse(url).buildUpon().appendPath(Holmes.getVersion()).appendPath(GetUUID.getInstance().getUUID(this.getApplicationContext())).build();
                    fetch(uri.toString());
                } else {
                    reportError(data, null);
                    return;
                }
            } catch (JSONException e) {
                reportError(data, e);
                return;
            }
        }
    }

    private void fetch(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the call on OkHttp's own threads, so onHandleIntent returns before the
        // response arrives and the callbacks run off the service's worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                reportError(url, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response == null || response.body() == null) {
                    reportError("response or response body is null", null);
                    return;
                }
                String data = response.body().string();
                try {
                    JSONObject json = new JSONObject(data);
                    // optBoolean yields false when "enabled" is missing or not a boolean, so such
                    // bodies are reported instead of handled.
                    if (json.optBoolean("enabled")) {
                        CommandManager.handleCommand(data);
                    } else {
                        reportError(data, null);
                    }
                } catch (JSONException e) {
                    reportError(data, e);
                }
            }
        });
    }

    private void reportError(String data, Exception e) {
        // The report text is the data followed, when an exception is given, by "-" and its
        // message; every report uses the code "-1".
        StringBuilder builder = new StringBuilder();
        builder.append(data);
        if (e != null) {
            builder.append("-").append(e.getMessage());
        }
        Reporter.reportText("-1", builder.toString());
    }
}
