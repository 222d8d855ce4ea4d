// Stand-in for the monitoring SDK's send helper: queued records are built into a body by the sender,
// gzipped and base64-encoded into the url the sender builds, and sent with an HTTP GET.
package com.dianping.monitor.metric;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Queues records under the helper's lock; flush takes and clears the whole queue, does nothing
 * before start or when it is empty, and uploads the batch once, on the worker thread or the
 * caller's. A failed upload drops its batch and reports false, success meaning HTTP 200; buildUrl
 * always gets a null token and url.
 */
public class MetricDataSendHelper {

    public interface Callback {
        String buildData(List<MetricData> datas);

        String buildUrl(String compressedData, String token, String url);
    }

    private final Callback callback;
    private final boolean async;
    private final List<MetricData> pending = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean started;

    /**
     * With async, sends run on the helper's own thread; otherwise on the caller's.
     */
    public MetricDataSendHelper(Callback callback, boolean async) {
        this.callback = callback;
        this.async = async;
    }

    /**
     * Records queued before start wait for the first flush after it.
     */
    public void start() {
        started = true;
    }

    public synchronized int pendingCount(String checkUrl) {
        return pending.size();
    }

    public synchronized void add(MetricData data) {
        if (data != null) {
            pending.add(data);
        }
    }

    public void send(MetricData newData, MetricSendCallback sendCallback) {
        add(newData);
        flush(sendCallback);
    }

    public void flush() {
        flush(null);
    }

    private void flush(final MetricSendCallback sendCallback) {
        final List<MetricData> batch;
        synchronized (this) {
            if (!started || pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean success = upload(batch);
                if (sendCallback != null) {
                    sendCallback.onSendResult(success);
                }
            }
        };
        if (async) {
            worker.execute(task);
        } else {
            task.run();
        }
    }

    private boolean upload(List<MetricData> batch) {
        HttpURLConnection connection = null;
        try {
            String url = callback.buildUrl(compress(callback.buildData(batch)), null, null);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String compress(String data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(data.getBytes(Charset.forName("UTF-8")));
        gzip.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
