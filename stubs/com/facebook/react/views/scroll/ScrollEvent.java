// Stand-in for the React Native scroll view component: its scroll event (the event type other
// scroll events are declared under).
package com.facebook.react.views.scroll;

import com.facebook.react.uimanager.events.Event;

public abstract class ScrollEvent extends Event<ScrollEvent> {
}
