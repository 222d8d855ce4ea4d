/*
 * Runs map work on one thread of its own. Callers queue Runnables, and each pass of the loop takes
 * at most one, waiting up to 16 ms in continuous mode or 100 ms otherwise. It then draws a frame
 * through its MapRender if the thread is not paused and either a frame was asked for or the mode
 * is continuous. The MapRender built here sends its queue, request, resume and pause calls back to
 * this thread, so both share one queue and one set of flags. A reference count is kept under the
 * object's lock.
 */
package com.sankuai.meituan.mapsdk.core.render.egl;

import com.sankuai.meituan.mapsdk.core.MapImpl;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A GL thread that maps share (texture views): it runs the tasks queued for GL and draws a frame
 * when asked (or continuously in render mode 1) while not paused; the maps using it are counted and
 * the last one to go stops it.
 */
public class GLThread extends Thread {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    /**
     * Unbounded and filled from any thread; only run() drains it.
     */
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final MapRender render;
    /**
     * The volatile flags are written from other threads and read on each pass of the loop.
     */
    private volatile int renderMode = RENDERMODE_WHEN_DIRTY;
    private volatile boolean paused;
    private volatile boolean exited;
    private volatile boolean renderRequested;
    /**
     * Starts at 1 to count the map given to the constructor.
     */
    private int refCount = 1;

    public GLThread(MapImpl map) {
        super("MTMapGLThread");
        render = new MapRender(map.getMapView()) {
            @Override
            public void queueEvent(Runnable task) {
                GLThread.this.queueEvent(task);
            }

            @Override
            public void requestRender() {
                GLThread.this.requestRender();
            }

            @Override
            public void onResume() {
                GLThread.this.onResume();
            }

            @Override
            public void onPause() {
                GLThread.this.onPause();
            }
        };
        // updateMap ends in requestRender, which sets the flag and queues an empty task, so the
        // first pass after start() draws a frame.
        render.updateMap(map);
    }

    @Override
    public void run() {
        while (!exited) {
            try {
                // The timeout is read when the wait begins, so a mode change takes effect once the
                // current wait ends.
                Runnable task = tasks.poll(renderMode == RENDERMODE_CONTINUOUSLY ? 16 : 100, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (task != null) {
                    task.run();
                }
                // Many requests made between passes lead to one draw.
                if (!paused && (renderRequested || renderMode == RENDERMODE_CONTINUOUSLY)) {
                    // Cleared before drawing, so a request made during the draw gets a frame of
                    // its own.
                    renderRequested = false;
                    render.handleDrawFrame(null);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public MapRender getRender() {
        return render;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void queueEvent(Runnable task) {
        if (task != null && !exited) {
            tasks.offer(task);
        }
    }

    /**
     * The empty task wakes a poll that is waiting, so the frame is drawn at once instead of after
     * the timeout.
     */
    public void requestRender() {
        renderRequested = true;
        tasks.offer(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public synchronized void incRefCount() {
        refCount++;
    }

    public synchronized void decRefCount() {
        refCount--;
    }

    public synchronized int getRefCount() {
        return refCount;
    }

    public void onStart() {
        paused = false;
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    public void onPause() {
        paused = true;
    }

    /**
     * onStart and onStop only flip the flag; only onResume also asks for a frame.
     */
    public void onStop() {
        paused = true;
    }

    /** Stops the thread and waits for it to end. */
    public void requestExitAndWait() {
        // Set before the interrupt so the loop stops even if the interrupt lands while a task
        // runs.
        exited = true;
        interrupt();
        try {
            // Waits at most one second and returns even if the thread is still running.
            join(1000);
        } catch (InterruptedException e) {
            // Keeps the caller's interrupt status.
            Thread.currentThread().interrupt();
        }
    }
}
