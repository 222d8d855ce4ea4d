/*
 * Translates JS commands for the blur view into pause or resume calls on a handler, accepting
 * either the numeric id or the command name. getCommands supplies the name-to-id map that React
 * Native exposes to JS, and the two dispatch methods route each form to the same handler methods.
 * Unknown commands are ignored, and the args array is never read. The class is generic over the
 * view type, so the handler decides what pausing means.
 */
package com.meituan.android.mrn.component.realtimeblurview;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

public class RealTimeBlurViewCommandHelper {

    public static final int PAUSE_COMMAND = 1;
    public static final String PAUSE_COMMAND_NAME = "pause";
    public static final int RESUME_COMMAND = 2;
    public static final String RESUME_COMMAND_NAME = "resume";

    /**
     * Returns a new map on each call, giving JS the ids 1 for pause and 2 for resume.
     */
    public static Map<String, Integer> getCommands() {
        Map<String, Integer> commands = MapBuilder.newHashMap();
        commands.put(PAUSE_COMMAND_NAME, PAUSE_COMMAND);
        commands.put(RESUME_COMMAND_NAME, RESUME_COMMAND);
        return commands;
    }

    /**
     * Used when React Native passes the numeric id taken from getCommands.
     */
    public static <T> void dispatchCommandById(BlurViewCommandHandler<T> handler, T view, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case PAUSE_COMMAND:
                handler.pause(view);
                return;
            case RESUME_COMMAND:
                handler.resume(view);
                return;
            // Any other id falls through and does nothing.
            default:
        }
    }

    /**
     * Used when React Native passes the command as its string name.
     */
    public static <T> void dispatchCommandByName(BlurViewCommandHandler<T> handler, T view, String commandName, @Nullable ReadableArray args) {
        switch (commandName) {
            case PAUSE_COMMAND_NAME:
                handler.pause(view);
                return;
            case RESUME_COMMAND_NAME:
                handler.resume(view);
                return;
            // Any other name does nothing.
            default:
        }
    }

    /**
     * Implemented by the view manager, which forwards each call to the view.
     */
    public interface BlurViewCommandHandler<T> {
        void pause(T view);

        void resume(T view);
    }
}
