// Stand-in for the React Native bridge: the UI, native-modules and JS queue threads of an instance.
package com.facebook.react.bridge.queue;

public interface ReactQueueConfiguration {

    MessageQueueThread getUIQueueThread();

    MessageQueueThread getNativeModulesQueueThread();

    MessageQueueThread getJSQueueThread();

    void destroy();
}
