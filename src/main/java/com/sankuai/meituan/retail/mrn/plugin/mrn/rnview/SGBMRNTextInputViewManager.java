/*
 * Connects the custom text input to React Native. It creates SGBMRNTextInputView instances,
 * exposes the attributedValue prop, and adds three commands (insert a segment, delete one
 * character, clear) under both names and integer ids. It also exports the raw-value change event.
 * Unknown commands, and commands sent to other ReactEditText instances, fall through to
 * ReactTextInputManager.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.rnview;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@ReactModule(name = "AndroidTextInput")
public class SGBMRNTextInputViewManager extends ReactTextInputManager {

    public static final String REACT_TEXT_CLASS = "SGBMRNTextInput";

    private static final String COMMAND_INSERT_ATTRIBUTED_VALUE = "insertAttributedValue";
    private static final String COMMAND_DELETE_TEXT = "deleteText";
    private static final String COMMAND_CLEAR_TEXT = "clearText";

    /**
     * receiveCommand checks these ids before the superclass does. For this view, a superclass
     * command with the same id would never reach the superclass.
     */
    private static final int COMMAND_ID_INSERT_ATTRIBUTED_VALUE = 101;
    private static final int COMMAND_ID_DELETE_TEXT = 102;
    private static final int COMMAND_ID_CLEAR_TEXT = 103;

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Starts from the superclass commands so the stock text-input commands keep working. A new
        // map is created only when the superclass returns null.
        Map<String, Integer> command = super.getCommandsMap();
        if (command == null) {
            command = MapBuilder.newHashMap();
        }
        command.put(COMMAND_INSERT_ATTRIBUTED_VALUE, COMMAND_ID_INSERT_ATTRIBUTED_VALUE);
        command.put(COMMAND_DELETE_TEXT, COMMAND_ID_DELETE_TEXT);
        command.put(COMMAND_CLEAR_TEXT, COMMAND_ID_CLEAR_TEXT);
        return command;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers the event as a direct event whose JavaScript prop name is the same string as
        // the event name.
        Map<String, Object> export = super.getExportedCustomDirectEventTypeConstants();
        if (export == null) {
            export = MapBuilder.newHashMap();
        }
        export.put(OnChangeAttributedRawValueEvent.EVENT_NAME,
                MapBuilder.of("registrationName", OnChangeAttributedRawValueEvent.EVENT_NAME));
        return export;
    }

    @NotNull
    @Override
    public SGBMRNTextInputView createViewInstance(@NotNull ThemedReactContext context) {
        // Each view instance gets its own text watcher and its own placeholder span.
        return new SGBMRNTextInputView(context);
    }

    @Override
    public void receiveCommand(@NotNull ReactEditText reactEditText, int commandId, @Nullable ReadableArray args) {
        if (reactEditText instanceof SGBMRNTextInputView) {
            SGBMRNTextInputView textInputView = (SGBMRNTextInputView) reactEditText;

            switch (commandId) {
                case COMMAND_ID_INSERT_ATTRIBUTED_VALUE:
                    // The insert command needs a non-null map as its first argument. Otherwise it
                    // is ignored and still not passed on to the superclass.
                    if (args != null && !args.isNull(0)) {
                        textInputView.insertAttributedValue(args.getMap(0));
                    }
                    return;
                case COMMAND_ID_DELETE_TEXT:
                    textInputView.deleteLastChar();
                    return;
                case COMMAND_ID_CLEAR_TEXT:
                    textInputView.clearText();
                    return;
                default:
                    break;
            }
        }

        super.receiveCommand(reactEditText, commandId, args);
    }

    @Override
    public void receiveCommand(@NotNull ReactEditText reactEditText, String commandId, @Nullable ReadableArray args) {
        if (reactEditText instanceof SGBMRNTextInputView) {
            SGBMRNTextInputView textInputView = (SGBMRNTextInputView) reactEditText;

            switch (commandId) {
                case COMMAND_INSERT_ATTRIBUTED_VALUE:
                    if (args != null && !args.isNull(0)) {
                        textInputView.insertAttributedValue(args.getMap(0));
                    }
                    return;
                case COMMAND_DELETE_TEXT:
                    textInputView.deleteLastChar();
                    return;
                case COMMAND_CLEAR_TEXT:
                    textInputView.clearText();
                    return;
                default:
                    break;
            }
        }

        super.receiveCommand(reactEditText, commandId, args);
    }

    @NotNull
    @Override
    public String getName() {
        return REACT_TEXT_CLASS;
    }

    /**
     * Each prop update carries the whole segment array. The view applies only the difference from
     * its current text.
     */
    @ReactProp(name = "attributedValue")
    public void setAttributedValue(SGBMRNTextInputView textInputView, ReadableArray attributedValue) {
        textInputView.setAttributedValue(attributedValue);
    }
}
