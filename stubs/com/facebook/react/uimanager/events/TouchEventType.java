// Stand-in for the React Native UI manager: the kinds of touch event sent to JS.
package com.facebook.react.uimanager.events;

public enum TouchEventType {
    START("topTouchStart"),
    END("topTouchEnd"),
    MOVE("topTouchMove"),
    CANCEL("topTouchCancel");

    private final String mJsName;

    TouchEventType(String jsName) {
        mJsName = jsName;
    }

    public String getJsName() {
        return mJsName;
    }

    public static String getJSEventName(TouchEventType type) {
        return type.getJsName();
    }
}
