/*
 * A view manager that creates MRNTextInputView instances and adds three commands and three props
 * to the stock text input manager. Commands arrive by numeric id or by name. The numeric path maps
 * ids 101 to 103 onto the names and reroutes them to the name-based handler, which calls the
 * view's insert, delete or update method. Anything else falls through to the parent manager. The
 * manager also installs its own editor action listener, so submit, blur and line-break handling
 * follow the view's multiline and disableLineBreakOnFocus state.
 */
package com.facebook.react.views.textinput;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** 覆盖系统 TextInputView. */
@ReactModule(name = "AndroidTextInput")
public class MRNTextInputViewManager extends ReactTextInputManager {
  private static final String REACT_TEXT_CLASS = "MRNTextInputView";

  @Override
  @Nullable
  public Map<String, Integer> getCommandsMap() {
    // Keeps the parent's commands and adds the three defined here, creating a new map when the
    // parent returns none.
    Map<String, Integer> map = super.getCommandsMap();
    if (map == null) {
      map = MapBuilder.newHashMap();
    }
    map.put(COMMAND_INSERT_ATTRIBUTED_VALUE, COMMAND_ID_INSERT_ATTRIBUTED_VALUE);
    map.put(COMMAND_DELETE_TEXT, COMMAND_ID_DELETE_TEXT);
    map.put(COMMAND_UPDATE_ATTRIBUTED_VALUE, COMMAND_ID_UPDATE_ATTRIBUTED_VALUE);
    return map;
  }

  @Override
  protected void addEventEmitters(final ThemedReactContext reactContext, final ReactEditText editText) {
    super.addEventEmitters(reactContext, editText);

    if (editText instanceof MRNTextInputView) {
      final MRNTextInputView inputView = (MRNTextInputView) editText;
      // This runs after the parent's emitters are added, so it replaces any editor action listener
      // the parent set.
      inputView.setOnEditorActionListener(
          new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
              // Handles any action with action bits set, or IME_NULL from the enter key, by
              // dispatching a submit event carrying the current text.
              if ((actionId & EditorInfo.IME_MASK_ACTION) != 0 || actionId == EditorInfo.IME_NULL) {
                boolean isBlurOnSubmitView = inputView.getBlurOnSubmit();
                boolean isActionDoneLookAsCR = inputView.isMultiline();

                getEventDispatcher(reactContext, inputView)
                    .dispatchEvent(
                        new ReactTextInputSubmitEditingEvent(
                            inputView.getId(), inputView.getText().toString()));
                if (isBlurOnSubmitView) {
                  inputView.clearFocus();
                }

                // True consumes the action. False, which leaves it to the TextView's default
                // handling, comes only when not blurring, isMultiline() holds, line breaks are not disabled,
                // and the action is neither next nor previous.
                return isBlurOnSubmitView || !isActionDoneLookAsCR
                    || inputView.isDisableLineBreakOnFocus()
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_PREVIOUS;
              }
              // Action ids outside that test are consumed without sending an event.
              return true;
            }
          });
    }
  }

  @Override
  public ReactEditText createViewInstance(ThemedReactContext context) {
    MRNTextInputView editText = new MRNTextInputView(context);
    editText.setRequestFocusOptEnable(true);
    // Clears the multi-line input flag and makes the action key "done", so a new view starts
    // single-line with a done key.
    editText.setInputType(editText.getInputType() & (~InputType.TYPE_TEXT_FLAG_MULTI_LINE));
    editText.setReturnKeyType("done");
    return editText;
  }

  @Override
  public void receiveCommand(
      @NotNull ReactEditText reactEditText, int commandId, @Nullable ReadableArray args) {
    if (reactEditText instanceof MRNTextInputView) {
      switch (commandId) {
        case COMMAND_ID_INSERT_ATTRIBUTED_VALUE:
          // Numeric ids are translated to their names and passed to the string overload, so both
          // paths share one handler per command.
          receiveCommand(reactEditText, COMMAND_INSERT_ATTRIBUTED_VALUE, args);
          return;
        case COMMAND_ID_DELETE_TEXT:
          receiveCommand(reactEditText, COMMAND_DELETE_TEXT, args);
          return;
        case COMMAND_ID_UPDATE_ATTRIBUTED_VALUE:
          receiveCommand(reactEditText, COMMAND_UPDATE_ATTRIBUTED_VALUE, args);
          return;
        default:
          break;
      }
    }
    // Reached for views that are not MRNTextInputView and for ids not listed above.
    super.receiveCommand(reactEditText, commandId, args);
  }

  @Override
  public void receiveCommand(
      @NotNull ReactEditText reactEditText, String commandId, @Nullable ReadableArray args) {
    if (reactEditText instanceof MRNTextInputView) {
      MRNTextInputView textInputView = (MRNTextInputView) reactEditText;
      switch (commandId) {
        case COMMAND_INSERT_ATTRIBUTED_VALUE:
          // Insert needs a map as the first argument and an enabled view; otherwise the command is
          // dropped silently.
          if (args == null || args.isNull(0)) {
            return;
          }
          if (!reactEditText.isEnabled()) {
            return;
          }
          ReadableMap attributedTextMap = args.getMap(0);
          textInputView.insertAttributedText(attributedTextMap);
          return;
        case COMMAND_DELETE_TEXT:
          // Delete only checks that the view is enabled and ignores args.
          if (!reactEditText.isEnabled()) {
            return;
          }
          textInputView.sendDeleteKey();
          return;
        case COMMAND_UPDATE_ATTRIBUTED_VALUE:
          // Update requires a non-null first argument but, unlike insert and delete, also runs on
          // a disabled view.
          if (args == null || args.isNull(0)) {
            return;
          }
          textInputView.setAttributedValue(args.getArray(0));
          return;
        default:
          break;
      }
    }
    super.receiveCommand(reactEditText, commandId, args);
  }

  /**
   * Ids 101 to 103 are what getCommandsMap publishes for these names, and the int overload of
   * receiveCommand maps them back to the names.
   */
  private static final String COMMAND_INSERT_ATTRIBUTED_VALUE = "insertAttributedValue";
  private static final int COMMAND_ID_INSERT_ATTRIBUTED_VALUE = 101;

  private static final String COMMAND_DELETE_TEXT = "deleteText";
  private static final int COMMAND_ID_DELETE_TEXT = 102;

  private static final String COMMAND_UPDATE_ATTRIBUTED_VALUE = "updateAttributedValue";
  private static final int COMMAND_ID_UPDATE_ATTRIBUTED_VALUE = 103;

  @Override
  public String getName() {
    return "MRNTextInputView";
  }

  private static EventDispatcher getEventDispatcher(
      ReactContext reactContext, ReactEditText editText) {
    return UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId());
  }

  @ReactProp(name = "disableLineBreakOnFocus")
  public void setDisableLineBreakOnFocus(MRNTextInputView view, boolean isEnabled) {
    view.setDisableLineBreakOnFocus(isEnabled);
  }

  @ReactProp(name = "disableRequestFocusFromNative")
  public void setDisableRequestFocusFromNative(MRNTextInputView view, boolean value) {
    view.setDisableRequestFocusFromNative(value);
  }

  @ReactProp(name = "focusableInTouchMode")
  public void setFocusableInTouchModeFromJS(MRNTextInputView view, boolean value) {
    view.setFocusableInTouchModeFromJS(value);
  }
}
