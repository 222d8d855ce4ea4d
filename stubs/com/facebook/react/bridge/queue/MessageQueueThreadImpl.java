// Stand-in for the React Native bridge: a looper thread (or the main looper) running queued work.
package com.facebook.react.bridge.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class MessageQueueThreadImpl implements MessageQueueThread {

    private final String mName;
    private final Looper mLooper;
    private final Handler mHandler;

    private MessageQueueThreadImpl(String name, Looper looper) {
        mName = name;
        mLooper = looper;
        mHandler = new Handler(looper);
    }

    public static MessageQueueThreadImpl createMain(String name) {
        return new MessageQueueThreadImpl(name, Looper.getMainLooper());
    }

    public static MessageQueueThreadImpl createBackground(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new MessageQueueThreadImpl(name, thread.getLooper());
    }

    @Override
    public void runOnQueue(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public boolean isOnThread() {
        return mLooper.getThread() == Thread.currentThread();
    }

    @Override
    public void assertIsOnThread() {
        if (!isOnThread()) {
            throw new AssertionError("Expected to be on thread: " + mName);
        }
    }

    @Override
    public void quitSynchronous() {
        // Quits without joining the looper thread, unlike React Native, which waits for it to end;
        // the main looper is left running.
        if (mLooper != Looper.getMainLooper()) {
            mLooper.quit();
        }
    }

    public Looper getLooper() {
        return mLooper;
    }

    public String getName() {
        return mName;
    }
}
