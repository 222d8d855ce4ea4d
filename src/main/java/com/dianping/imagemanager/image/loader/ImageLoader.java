/*
 * loadImage and cancel find sessions in a map keyed by request key. startSession in a subclass
 * queues a BaseTask through execute, and when the task ends, onTaskDone either drops the session
 * or starts it again for entries left over. loadImage, cancel and onTaskDone take the map lock
 * first, then the session lock, while tasks take only the session lock. Results reach listeners by
 * posts to the main looper, after the entry's content is set.
 */
package com.dianping.imagemanager.image.loader;

import android.os.Handler;
import android.os.Looper;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads requests on a thread pool, one session per request key: a second request for an image
 * that is already loading joins its session and gets the same result. Listeners are called on the
 * main thread.
 */
public abstract class ImageLoader<R extends BaseImageRequest, S extends BaseSession<R>> {
    /**
     * Result codes for dispatchResult; any other value reaches no listener callback.
     */
    static final int STATE_STARTED = 1;
    static final int STATE_SUCCEED = 3;
    static final int STATE_FAILED = 4;
    static final int STATE_CANCELED = 5;

    private final ThreadPoolExecutor executor;
    /**
     * Guarded by its own monitor; holds at most one session per key, the one new requests join.
     */
    private final Map<String, S> sessions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ImageLoader(int corePoolSize, int maximumPoolSize) {
        final String name = getClass().getSimpleName();
        // With an unbounded queue the pool never grows past corePoolSize; extra tasks wait in the
        // queue.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Core threads also end after 30 idle seconds, so an unused loader keeps no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ImageLoader<LocalImageRequest, ?> local() {
        return LocalImageLoader.getInstance();
    }

    public static ImageLoader<NetworkImageRequest, ?> network() {
        return NetworkImageLoader.getInstance();
    }

    public abstract S createSession();

    protected abstract void startSession(S session);

    protected abstract void finishSession(S session);

    protected abstract DownloadContent loadImageSync(R request);

    /**
     * Loads on the caller's thread, without sessions.
     */
    public DownloadContent loadSync(R request) {
        // The session map is bypassed, so two sync loads of one key both do the work.
        return loadImageSync(request);
    }

    public void loadImage(R request, ImageDownloadListener listener) {
        SessionEntry<R> entry = new SessionEntry<>(request, listener);
        S toStart = null;
        synchronized (sessions) {
            S session = sessions.get(request.getKey());
            // A canceled session stays mapped until its task ends; a new request replaces it
            // rather than joining a load nobody waits for.
            if (session == null || session.isCanceled()) {
                session = createSession();
                session.setRequest(request);
                sessions.put(request.getKey(), session);
                toStart = session;
            }
            synchronized (session) {
                session.addEntry(entry);
            }
        }
        // For a new session, STARTED is posted before the task is queued, so it reaches the main
        // thread ahead of that task's result.
        dispatchResult(STATE_STARTED, entry);
        if (toStart != null) {
            // Started outside both locks, so the subclass queues work without holding them.
            startSession(toStart);
        }
    }

    /**
     * The listener hears onDownloadCanceled; a session left with no entries stops.
     */
    public void cancel(R request, ImageDownloadListener listener) {
        synchronized (sessions) {
            S session = sessions.get(request.getKey());
            if (session == null) {
                return;
            }
            synchronized (session) {
                Iterator<SessionEntry<R>> iterator = session.entryIterator();
                while (iterator.hasNext()) {
                    SessionEntry<R> entry = iterator.next();
                    // Listeners are matched by identity, and every entry of that listener in the
                    // session is removed.
                    if (entry.listener == listener) {
                        session.removeEntry(iterator);
                        dispatchResult(STATE_CANCELED, entry);
                    }
                }
                if (!session.hasEntries()) {
                    // Only marks the session; a task already running finishes its load, and
                    // onTaskDone then drops the session.
                    session.cancel();
                }
            }
        }
    }

    protected void execute(final BaseTask<R, S> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lets the session finish or restart.
                    onTaskDone(task.session);
                }
            }
        });
    }

    /**
     * Entries that joined while the task ran and were not served make the session load again.
     */
    private void onTaskDone(S session) {
        boolean again = false;
        synchronized (sessions) {
            synchronized (session) {
                if (session.isCanceled() || !session.hasEntries()) {
                    // The key may already map to a newer session that replaced a canceled one;
                    // that one must stay.
                    if (sessions.get(session.getKey()) == session) {
                        sessions.remove(session.getKey());
                    }
                    finishSession(session);
                } else {
                    // The session stays mapped, so requests keep joining it while it restarts.
                    again = true;
                }
            }
        }
        if (again) {
            // Restarted outside the locks, as in loadImage.
            startSession(session);
        }
    }

    /**
     * Each entry gets its own result; a failure here fails only that entry.
     */
    protected DownloadContent processContent(R request, DownloadContent content) {
        // Stores the content in the downloader's memory cache for this entry's request before
        // handing it back.
        DPImageDownloader.getInstance().putMemoryCache(request, content);
        return content;
    }

    protected void dispatchResult(final int state, final SessionEntry<R> entry) {
        final ImageDownloadListener listener = entry.listener;
        if (listener == null) {
            return;
        }
        // The runnable reads entry.content when it runs, so the task sets content before calling
        // this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_STARTED:
                        listener.onDownloadStarted(entry.request);
                        break;
                    case STATE_SUCCEED:
                        listener.onDownloadSucceed(entry.request, entry.content);
                        break;
                    case STATE_FAILED:
                        listener.onDownloadFailed(entry.request, entry.content);
                        break;
                    case STATE_CANCELED:
                        listener.onDownloadCanceled(entry.request);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
