// Stand-in for the React Native UI manager: how a view takes part in touch handling.
package com.facebook.react.uimanager;

import java.util.Locale;

public enum PointerEvents {
    NONE,
    BOX_NONE,
    BOX_ONLY,
    AUTO;

    public static PointerEvents parsePointerEvents(String pointerEventsStr) {
        if (pointerEventsStr == null) {
            return AUTO;
        }
        return PointerEvents.valueOf(pointerEventsStr.toUpperCase(Locale.US).replace("-", "_"));
    }
}
