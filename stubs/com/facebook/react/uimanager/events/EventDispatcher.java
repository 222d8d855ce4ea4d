// Stand-in for the React Native UI manager: hands native view events to the JS event emitter.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {

    private final ReactApplicationContext mReactContext;
    private final CopyOnWriteArrayList<EventDispatcherListener> mListeners = new CopyOnWriteArrayList<>();

    public EventDispatcher(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    /**
     * Sent at once, unmerged; React Native queues events, merging same-key ones, for a later
     * frame.
     */
    public void dispatchEvent(Event event) {
        for (EventDispatcherListener listener : mListeners) {
            listener.onEventDispatch(event);
        }
        if (mReactContext.hasActiveCatalystInstance()) {
            event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
        }
        event.dispose();
    }

    public void addListener(EventDispatcherListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(EventDispatcherListener listener) {
        mListeners.remove(listener);
    }
}
