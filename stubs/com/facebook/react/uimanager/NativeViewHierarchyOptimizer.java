// Stand-in for React Native's UI manager: the rule telling whether a view's props let it be
// collapsed into a layout-only node (no view of its own).
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NativeViewHierarchyOptimizer {

    private static final Set<String> LAYOUT_ONLY_PROPS = new HashSet<>(Arrays.asList(
            "alignSelf", "alignItems", "collapsable", "flex", "flexBasis", "flexDirection", "flexGrow",
            "flexShrink", "flexWrap", "justifyContent", "alignContent", "display", "position", "right",
            "top", "bottom", "left", "start", "end", "width", "height", "minWidth", "maxWidth",
            "minHeight", "maxHeight", "margin", "marginVertical", "marginHorizontal", "marginLeft",
            "marginRight", "marginTop", "marginBottom", "marginStart", "marginEnd", "padding",
            "paddingVertical", "paddingHorizontal", "paddingLeft", "paddingRight", "paddingTop",
            "paddingBottom", "paddingStart", "paddingEnd", "aspectRatio", "pointerEvents"));

    public static boolean isLayoutOnlyAndCollapsable(ReactStylesDiffMap props) {
        if (props == null) {
            return true;
        }
        if (props.hasKey("collapsable") && !props.isNull("collapsable")
                && !props.mBackingMap.getBoolean("collapsable")) {
            return false;
        }
        ReadableMapKeySetIterator keys = props.mBackingMap.keySetIterator();
        while (keys.hasNextKey()) {
            if (!LAYOUT_ONLY_PROPS.contains(keys.nextKey())) {
                return false;
            }
        }
        return true;
    }
}
