/*
 * Maps React Native command names to integer ids and sends received commands to a page view's
 * appear and disappear handlers. Commands arrive either by id or by name, and the name form also
 * accepts the id as a string, such as "1". Unknown commands and a null view are ignored, and args
 * is never read.
 */
package com.meituan.android.mrn.component.pageview;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

public class MRNPageViewCommandsHelper {
    public final static int COMMAND_DID_APPEAR = 1;
    public final static int COMMAND_DID_DISAPPEAR = 2;

    /**
     * A new map is built on each call, so a caller may change it freely.
     */
    public static Map<String, Integer> getCommands() {
        Map<String, Integer> layoutCommandsMapping = MapBuilder.newHashMap();
        layoutCommandsMapping.put("didAppear", COMMAND_DID_APPEAR);
        layoutCommandsMapping.put("didDisappear", COMMAND_DID_DISAPPEAR);
        return layoutCommandsMapping;
    }

    public static void dispatchCommand(MRNPageView pageView, int commandId,
            @Nullable ReadableArray args) {
        if (pageView == null) {
            return;
        }
        switch (commandId) {
            case COMMAND_DID_APPEAR:
                pageView.onAppear();
                break;
            case COMMAND_DID_DISAPPEAR:
                pageView.onDisappear();
                break;
        }
    }

    public static void dispatchCommandByName(MRNPageView pageView, String commandName,
            @Nullable ReadableArray args) {
        if (pageView == null) {
            return;
        }
        switch (commandName) {
            case "didAppear":
            // Concatenating a constant gives a compile-time constant, which is what makes "1" a
            // legal case label.
            case "" + COMMAND_DID_APPEAR:
                pageView.onAppear();
                break;
            case "didDisappear":
            case "" + COMMAND_DID_DISAPPEAR:
                pageView.onDisappear();
                break;
        }
    }
}
