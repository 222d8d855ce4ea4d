/*
 * Runs HTTP downloads on a pool of three worker threads and tracks each url in three maps: its
 * state, its pending task and its listeners. A caller binds, registers listeners for a url and
 * calls download. start marks the url as downloading and queues run, which streams the response to
 * a file and reports start, progress and then completion, failure or timeout to that url's
 * listeners from the worker thread. cancel interrupts the task and forgets the url, and run then
 * stays silent.
 */
package com.meituan.android.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meituan.android.downloadmanager.model.DownloadException;
import com.meituan.android.downloadmanager.model.Request;
import com.meituan.android.downloadmanager.util.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads files over HTTP, a few at a time, into the path the request names. Listeners
 * registered for a url hear its start, progress and end. A url already downloading is not started
 * twice.
 */
public class MultiDownloadService extends Service {

    /** Not known to the service. */
    public static final int STATE_NONE = 0;
    /**
     * Set by start when a download is queued and kept while it runs.
     */
    public static final int STATE_DOWNLOADING = 1;
    /**
     * Set before onLoadComplete is sent, so a listener that queries the state from that callback
     * already sees complete.
     */
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Applied separately to connecting and to each read, so a slow download that keeps receiving
     * bytes never times out.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * At most three downloads run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * A url that is absent reads as STATE_NONE; cancel removes the entry, so a cancelled url reads
     * as unknown again.
     */
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private final Map<String, Future<?>> tasks = new ConcurrentHashMap<>();
    /**
     * Each url's listeners sit in a copy-on-write list, so the notify loops on worker threads can
     * iterate while binder threads add or remove entries. A list stays in the map after its
     * download ends.
     */
    private final Map<String, List<ICallbackService>> listeners = new ConcurrentHashMap<>();

    private final IMultiDownloadService.Stub binder = new IMultiDownloadService.Stub() {
        @Override
        public int getDownloadState(String url) {
            // ConcurrentHashMap rejects null keys, so a null url is answered as unknown instead of
            // throwing.
            Integer state = url == null ? null : states.get(url);
            return state == null ? STATE_NONE : state;
        }

        @Override
        public int getPid() {
            return Process.myPid();
        }

        @Override
        public void cancel(String url) {
            if (url == null) {
                return;
            }
            // cancel(true) interrupts the worker; run checks that interrupt between chunks and
            // then neither reports nor changes the state.
            Future<?> task = tasks.remove(url);
            if (task != null) {
                task.cancel(true);
            }
            states.remove(url);
        }

        @Override
        public void download(Request request) {
            start(request);
        }

        @Override
        public void registerCallback(String url, ICallbackService callback) {
            // Skipping nulls keeps null keys out of the map and null entries out of the list the
            // notify loops call into.
            if (url == null || callback == null) {
                return;
            }
            List<ICallbackService> list = listeners.computeIfAbsent(url, k -> new CopyOnWriteArrayList<>());
            list.add(callback);
        }

        @Override
        public void unregisterCallback(String url, ICallbackService callback) {
            List<ICallbackService> list = url == null ? null : listeners.get(url);
            if (list != null) {
                // Removes one equal entry, so a callback registered twice needs two unregister
                // calls.
                list.remove(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the download folder that getFilePath needs; before this, a request without an
        // absolute name has no path and fails.
        DownloadUtils.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Interrupts running downloads, which then end without telling their listeners.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void start(final Request request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return;
        }
        final String url = request.getUrl();
        // The put is atomic, so of two starts racing for one url only the first sees a previous
        // state other than downloading. A url that is complete or failed is downloaded again.
        Integer state = states.put(url, STATE_DOWNLOADING);
        if (state != null && state == STATE_DOWNLOADING) {
            return;
        }
        // The path is worked out on the worker thread; an empty result makes run fail with an
        // IOException.
        tasks.put(url, executor.submit(() -> run(url, DownloadUtils.getFilePath(url, request.getName()))));
    }

    private void run(String url, String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                throw new IOException("no file path for " + url);
            }
            File file = new File(path);
            File parent = file.getParentFile();
            // Missing parent folders are created first; a failed mkdirs ends the download as a
            // failure.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can not make " + parent);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                int code = connection.getResponseCode();
                // Any 2xx code passes. For example 206 gives 2 and goes on, while 404 gives 4 and
                // fails.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                // getContentLength returns -1 when the server gives no length, and listeners
                // receive that -1 as the total.
                long total = connection.getContentLength();
                notifyStart(url, total);
                long loaded = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, n);
                        loaded += n;
                        // loaded is cumulative. For example, reads of 16384, 16384 and 5000 bytes
                        // report 16384, 32768 and 37768.
                        notifyProgress(url, loaded, total);
                    }
                }
            } finally {
                connection.disconnect();
            }
            states.put(url, STATE_COMPLETE);
            notifyComplete(url, file.getAbsolutePath());
        } catch (SocketTimeoutException e) {
            states.put(url, STATE_FAILED);
            notifyEnd(url, new DownloadException(e), true);
        } catch (Exception e) {
            // An interrupt means cancel or onDestroy stopped the task, so no failure is recorded
            // or reported.
            if (!Thread.currentThread().isInterrupted()) {
                states.put(url, STATE_FAILED);
                notifyEnd(url, new DownloadException(e), false);
            }
        } finally {
            // After a cancel the entry is already gone, and removing it again could drop the task
            // of a download started after the cancel.
            if (!Thread.currentThread().isInterrupted()) {
                tasks.remove(url);
            }
        }
    }

    private void notifyStart(String url, long total) {
        for (ICallbackService callback : listenersOf(url)) {
            try {
                callback.onLoadStart(total);
            } catch (RemoteException ignored) {
                // this listener is gone
            }
        }
    }

    private void notifyProgress(String url, long loaded, long total) {
        for (ICallbackService callback : listenersOf(url)) {
            try {
                callback.onLoadProgress(loaded, total);
            } catch (RemoteException ignored) {
                // this listener is gone
            }
        }
    }

    private void notifyComplete(String url, String path) {
        for (ICallbackService callback : listenersOf(url)) {
            try {
                callback.onLoadComplete(path);
            } catch (RemoteException ignored) {
                // this listener is gone
            }
        }
    }

    private void notifyEnd(String url, DownloadException e, boolean timeout) {
        for (ICallbackService callback : listenersOf(url)) {
            try {
                if (timeout) {
                    callback.onLoadTimeOut(e);
                } else {
                    callback.onLoadFailure(e);
                }
            } catch (RemoteException ignored) {
                // this listener is gone
            }
        }
    }

    private List<ICallbackService> listenersOf(String url) {
        List<ICallbackService> list = listeners.get(url);
        // A url with no registered listeners yields an empty list, so the notify loops simply do
        // nothing.
        return list == null ? java.util.Collections.<ICallbackService>emptyList() : list;
    }
}
