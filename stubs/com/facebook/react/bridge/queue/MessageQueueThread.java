// Stand-in for the React Native bridge: a thread with a queue of runnables.
package com.facebook.react.bridge.queue;

public interface MessageQueueThread {

    void runOnQueue(Runnable runnable);

    boolean isOnThread();

    void assertIsOnThread();

    void quitSynchronous();
}
