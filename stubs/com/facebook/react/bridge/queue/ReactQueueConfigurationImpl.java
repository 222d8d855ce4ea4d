// Stand-in for the React Native bridge: queue threads of one instance (UI on the main looper).
package com.facebook.react.bridge.queue;

public class ReactQueueConfigurationImpl implements ReactQueueConfiguration {

    private final MessageQueueThreadImpl mUIQueueThread;
    private final MessageQueueThreadImpl mNativeModulesQueueThread;
    private final MessageQueueThreadImpl mJSQueueThread;

    private ReactQueueConfigurationImpl(MessageQueueThreadImpl uiQueueThread,
            MessageQueueThreadImpl nativeModulesQueueThread, MessageQueueThreadImpl jsQueueThread) {
        mUIQueueThread = uiQueueThread;
        mNativeModulesQueueThread = nativeModulesQueueThread;
        mJSQueueThread = jsQueueThread;
    }

    /**
     * Takes no queue spec or exception handler, unlike React Native, so an exception thrown by
     * queued work reaches no handler.
     */
    public static ReactQueueConfigurationImpl create() {
        return new ReactQueueConfigurationImpl(MessageQueueThreadImpl.createMain("main_ui"),
                MessageQueueThreadImpl.createBackground("native_modules"),
                MessageQueueThreadImpl.createBackground("js"));
    }

    @Override
    public MessageQueueThread getUIQueueThread() {
        return mUIQueueThread;
    }

    @Override
    public MessageQueueThread getNativeModulesQueueThread() {
        return mNativeModulesQueueThread;
    }

    @Override
    public MessageQueueThread getJSQueueThread() {
        return mJSQueueThread;
    }

    @Override
    public void destroy() {
        mNativeModulesQueueThread.quitSynchronous();
        mJSQueueThread.quitSynchronous();
    }
}
