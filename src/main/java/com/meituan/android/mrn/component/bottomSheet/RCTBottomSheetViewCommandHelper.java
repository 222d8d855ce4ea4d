/*
 * Turns React Native view commands into show or close calls on an RCTBottomSheetView, whether a
 * command arrives as an integer id or as a name. getCommands supplies the name-to-id map, and both
 * dispatch methods route to the same private helpers, which read boolean arguments by position.
 * Unknown commands raise IllegalArgumentException with the command and the view's class name.
 */
package com.meituan.android.mrn.component.bottomSheet;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

public class RCTBottomSheetViewCommandHelper {
    /**
     * These ids must stay equal to the values in getCommands, because dispatchCommand compares
     * against the constants directly.
     */
    public static final int CLOSE_COMMAND = 2;
    public static final int SHOW_COMMAND = 1;

    /**
     * Reads a single boolean at index 0, so args must hold at least one element.
     */
    private static void closeSheet(RCTBottomSheetView view, @Nullable ReadableArray args) {
        view.close(args.getBoolean(0));
    }

    public static Map<String, Integer> getCommands() {
        // JS sends an int command using this map, and dispatchCommand checks the same ids.
        return MapBuilder.of("show", SHOW_COMMAND, "close", CLOSE_COMMAND);
    }

    public static <T> void dispatchCommand(
            RCTBottomSheetView view, int commandId, @Nullable ReadableArray args) {
        Assertions.assertNotNull(view);
        // Both asserts run before any argument is read, so a null view or args fails here rather
        // than inside a helper.
        Assertions.assertNotNull(args);
        if (commandId == SHOW_COMMAND) {
            showSheet(view, args);
        } else if (commandId == CLOSE_COMMAND) {
            closeSheet(view, args);
        } else {
            throw new IllegalArgumentException(
                    String.format(
                            "Unsupported command %d received by %s.",
                            commandId, view.getClass().getSimpleName()));
        }
    }

    public static <T> void dispatchCommandByName(
            RCTBottomSheetView view, String commandName, @Nullable ReadableArray args) {
        Assertions.assertNotNull(view);
        Assertions.assertNotNull(args);
        // A switch on a String throws NullPointerException when commandName is null.
        switch (commandName) {
            case "show":
                showSheet(view, args);
                break;
            case "close":
                closeSheet(view, args);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format(
                                "Unsupported command %s received by %s.",
                                commandName, view.getClass().getSimpleName()));
        }
    }

    private static void showSheet(RCTBottomSheetView view, @Nullable ReadableArray args) {
        // Reads booleans at indexes 0 and 1, so a show command needs at least two arguments.
        view.show(args.getBoolean(0), args.getBoolean(1));
    }
}
