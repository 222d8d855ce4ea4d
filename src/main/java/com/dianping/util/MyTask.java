/*
 * Runs doInBackground on a caller-supplied Executor and delivers its result and progress on the
 * main thread. The worker Callable is wrapped in a FutureTask. Results and progress are paired
 * with their task in AsyncTaskResult and sent to one static handler on the main looper. That
 * handler calls finish, which picks onCancelled or onPostExecute, or it calls onProgressUpdate.
 * Status moves from PENDING to RUNNING in executeOnExecutor and to FINISHED in finish, so each
 * instance can be executed once. cancel, isCancelled, get and getWithTimeout all delegate to the
 * FutureTask.
 */
package com.dianping.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类似AsyncTask的任务：在指定的Executor上执行doInBackground，结果和进度回调到主线程，支持带超时的get
 */
public abstract class MyTask<Params, Progress, Result> {
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    /**
     * Set true as soon as the worker starts. postResultIfNotInvoked reads it so a result is posted
     * once: by the worker when it ran, or by done() when the future was cancelled before the
     * worker started.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final FutureTask<Result> mFuture;
    private final WorkerRunnable<Params, Result> mWorker;
    /**
     * Written on the executing thread and on the main thread and read from any thread, so volatile
     * makes each write visible to the others.
     */
    private volatile Status mStatus;
    /**
     * Shared by every task. It is bound to the main looper explicitly, so the class can be loaded
     * from any thread and callbacks still run on the main thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    public MyTask() {
        mStatus = Status.PENDING;
        mWorker = new WorkerRunnable<Params, Result>() {

            @Override
            public Result call() throws Exception {
                // Set before doInBackground runs. If cancel arrives mid-run, done() then skips its
                // own post, and the worker's postResult still delivers the value, which finish
                // routes to onCancelled.
                mCancelled.set(true);
                return postResult(doInBackground(params));
            }
        };
        mFuture = new FutureTask<Result>(mWorker) {

            @Override
            protected void done() {
                try {
                    // The future is already complete here, so get() returns at once. It throws
                    // CancellationException if cancel won, or ExecutionException if doInBackground
                    // threw.
                    Result result = get();
                    // After a normal run the flag is already true, so this posts nothing.
                    postResultIfNotInvoked(result);
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                    // Rethrown on the executor thread with the exception from doInBackground as
                    // the cause.
                    throw new RuntimeException(
                            "An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Reached when cancel ran before the worker started, so onCancelled receives
                    // null.
                    postResultIfNotInvoked(null);
                } catch (Throwable t) {
                    throw new RuntimeException(
                            "An error occured while executing "
                                    + "doInBackground()", t);
                }
            }
        };
    }

    /**
     * Runs on the main thread. Cancellation is checked at delivery time, so cancel after
     * doInBackground returned but before the message is handled still leads to onCancelled. If a
     * callback throws, the status stays RUNNING.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    /**
     * Returns the same value so the worker's call() hands it to the FutureTask, which is what
     * get() later returns.
     */
    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mCancelled.get()) {
            postResult(result);
        }
    }

    /**
     * A second call throws, whether the task is running or finished. onPreExecute runs on the
     * calling thread before submission. params are stored before execute, so the worker reads them
     * when it runs.
     */
    public final MyTask<Params, Progress, Result> executeOnExecutor(
            Executor executor, Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mWorker.params = params;
        executor.execute(mFuture);
        return this;
    }

    /**
     * Dropped once the task is cancelled. The varargs array reaches onProgressUpdate unchanged on
     * the main thread.
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * If the worker has not started, it never runs and onCancelled(null) follows. If it is
     * running, true interrupts its thread.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onCancelled() {
    }

    public final Result get() throws InterruptedException,
            ExecutionException {
        return mFuture.get();
    }

    /**
     * Throws TimeoutException when the task is not done in time; the task itself keeps running.
     */
    public final Result getWithTimeout(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException,
            TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    ;

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onPostExecute(Result result) {
    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * For results, data holds a single element; for progress, it holds the published varargs
     * array.
     */
    private static class AsyncTaskResult<Data> {
        final MyTask task;
        final Data[] data;

        AsyncTaskResult(MyTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // data[0] because postResult wraps exactly one value.
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                default:
                    break;
            }
        }

        public InternalHandler() {
            super(Looper.getMainLooper());
        }
    }

    /**
     * Carries the params that executeOnExecutor sets before the future is executed.
     */
    private static abstract class WorkerRunnable<Params, Result> implements
            Callable<Result> {
        Params[] params;
    }
}
