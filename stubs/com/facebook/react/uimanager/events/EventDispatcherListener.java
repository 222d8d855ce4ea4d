// Stand-in for the React Native UI manager: sees each event as it is dispatched.
package com.facebook.react.uimanager.events;

public interface EventDispatcherListener {

    void onEventDispatch(Event event);
}
