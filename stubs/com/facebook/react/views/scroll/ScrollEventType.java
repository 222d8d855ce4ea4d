// Stand-in for the React Native scroll view component: the kinds of scroll event sent to JS.
package com.facebook.react.views.scroll;

public enum ScrollEventType {
    BEGIN_DRAG("topScrollBeginDrag"),
    END_DRAG("topScrollEndDrag"),
    SCROLL("topScroll"),
    MOMENTUM_BEGIN("topMomentumScrollBegin"),
    MOMENTUM_END("topMomentumScrollEnd");

    private final String mJsName;

    ScrollEventType(String jsName) {
        mJsName = jsName;
    }

    public static String getJSEventName(ScrollEventType type) {
        return type.mJsName;
    }
}
