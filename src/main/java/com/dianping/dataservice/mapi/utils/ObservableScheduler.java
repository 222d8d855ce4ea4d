/*
 * Runs RxJava actions on an Android Handler, tagging each with the network Request it serves and a
 * process-wide sequence id so that, with trace enabled, both the scheduling cost and the wait
 * until execution are logged. createWorker gives each subscriber a HandlerWorker; each schedule
 * call wraps the action in a ScheduledAction and posts it as a Message whose obj is the worker.
 * That token lets one worker unsubscribe drop all of its pending actions, while a single
 * ScheduledAction can remove only itself. Failures inside an action never leave run; they go to
 * RxJava's error handler and the thread's uncaught-exception handler.
 */
package com.dianping.dataservice.mapi.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dianping.nvnetwork.Request;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.Subscription;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action0;
import rx.plugins.RxJavaPlugins;
import rx.subscriptions.Subscriptions;

public class ObservableScheduler extends Scheduler {

    private final Handler handler;
    private final Request request;

    /**
     * Static, so ids rise across all schedulers and workers in the process, starting at 0; they
     * only match the "scheduled" and "executing" log lines of one action.
     */
    private final static AtomicLong sequence = new AtomicLong(0);

    public ObservableScheduler(Handler handler, Request request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler, request);
    }


    static class HandlerWorker extends Worker {
        private final Handler handler;
        private final RxAndroidSchedulersHook schedulersHook;
        private final Request request;
        private volatile boolean unsubscribed;

        HandlerWorker(Handler handler, Request request) {
            this.handler = handler;
            // Captured once per worker; onSchedule may return a wrapper in place of the given
            // action, and that wrapper is what gets run.
            this.schedulersHook = RxAndroidPlugins.getInstance().getSchedulersHook();
            this.request = request;
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            if (unsubscribed) {
                return Subscriptions.unsubscribed();
            }

            // startTime measures only the hook call, wrapping and message setup, which is the
            // duration in the scheduling log line.
            long startTime = SystemClock.elapsedRealtimeNanos();
            Action0 startAction = schedulersHook.onSchedule(action);

            ScheduledAction r = new ScheduledAction(
                    startAction,
                    handler,
                    SystemClock.elapsedRealtimeNanos(),
                    Thread.currentThread().getName(),
                    request,
                    sequence.getAndIncrement());
            // Tie the object to the handler for #removeCallbacksAndMessages
            Message message = Message.obtain(handler, r);
            message.obj = this;
            if (MapiConfig.getInstance().isTraceEnabled()) {
                LogUtils.logRequestAttempt("开始调度任务(" + r.id + ")", request, SystemClock.elapsedRealtimeNanos() - startTime);
            }
            // TimeUnit.toMillis truncates: a 1 second delay posts after 1000 ms, while 500
            // microseconds becomes 0 and runs as soon as the looper reaches it.
            handler.sendMessageDelayed(message, unit.toMillis(delayTime));

            // Second check for an unsubscribe that raced in after the first check; the posted
            // runnable is removed so it cannot run.
            if (unsubscribed) {
                handler.removeCallbacks(r);
                return Subscriptions.unsubscribed();
            }

            return r;
        }

        @Override
        public Subscription schedule(Action0 action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public void unsubscribe() {
            // The flag is set before removal, so a concurrent schedule either sees it at its first
            // check or removes its own runnable at its second.
            unsubscribed = true;
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }

    static final class ScheduledAction implements Runnable, Subscription {
        private final Action0 action;
        private final Handler handler;
        private final long scheduledTimeNanos;
        private final String threadName;
        private final Request request;
        final long id;

        private volatile boolean unsubscribed;

        ScheduledAction(Action0 action, Handler handler, long scheduledTimeNanos, String threadName, Request request, long id) {
            this.action = action;
            this.handler = handler;
            this.scheduledTimeNanos = scheduledTimeNanos;
            this.threadName = threadName;
            this.request = request;
            this.id = id;
        }

        @Override
        public void run() {
            try {
                if (MapiConfig.getInstance().isTraceEnabled()) {
                    LogUtils.logRequestAttempt("开始执行任务(" + id + ") [" + threadName + " -> " + Thread.currentThread().getName() + "]", request, SystemClock.elapsedRealtimeNanos() - scheduledTimeNanos);
                }
                // Exceptions from the action are caught here, so they never escape to the
                // Handler's looper through run.
                action.call();
            } catch (Throwable e) {
                // Fatal: report to the RxJava error handler and the thread's uncaught exception handler
                IllegalStateException ie;
                // OnErrorNotImplementedException gets a message pointing at the missing onError;
                // anything else is reported as a generic fatal error.
                if (e instanceof OnErrorNotImplementedException) {
                    ie = new IllegalStateException("Exception thrown on Scheduler.Worker thread. Add `onError` handling.", e);
                } else {
                    ie = new IllegalStateException("Fatal Exception thrown on Scheduler.Worker thread.", e);
                }
                RxJavaPlugins.getInstance().getErrorHandler().handleError(ie);
                Thread thread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = thread.getUncaughtExceptionHandler();
                // The same wrapped exception goes to the RxJava handler and, when one is returned,
                // to the thread's uncaught-exception handler.
                if (uncaughtExceptionHandler != null) {
                    uncaughtExceptionHandler.uncaughtException(thread, ie);
                }
            }
        }

        @Override
        public void unsubscribe() {
            // Remove the pending runnable so it is not leaked.
            unsubscribed = true;
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isUnsubscribed() {
            return unsubscribed;
        }
    }
}
