// Stand-in for the React Native text input component: the view manager of <TextInput>
// ("AndroidTextInput"): its views report each text change and each submit to JS and take the
// focus and blur commands.
package com.facebook.react.views.textinput;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.Map;

public class ReactTextInputManager extends BaseViewManager<ReactEditText, LayoutShadowNode> {

    private static final int FOCUS_TEXT_INPUT = 1;
    private static final int BLUR_TEXT_INPUT = 2;

    @Override
    public String getName() {
        return "AndroidTextInput";
    }

    @Override
    public ReactEditText createViewInstance(ThemedReactContext context) {
        return new ReactEditText(context);
    }

    /**
     * A plain LayoutShadowNode here; React Native's text input uses its own shadow node that
     * measures the text.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new LayoutShadowNode();
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return LayoutShadowNode.class;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final ReactEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0 && before == 0) {
                    return;
                }
                EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId());
                if (dispatcher != null) {
                    dispatcher.dispatchEvent(new ReactTextChangedEvent(editText.getId(), s.toString(), editText.incrementAndGetEventCounter()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action sends a submit here; React Native first checks the action id
                // is an IME action.
                EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId());
                if (dispatcher != null) {
                    dispatcher.dispatchEvent(new ReactTextInputSubmitEditingEvent(editText.getId(), editText.getText().toString()));
                }
                if (editText.getBlurOnSubmit()) {
                    editText.clearFocus();
                }
                return editText.getBlurOnSubmit() || !editText.isMultiline();
            }
        });
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = MapBuilder.newHashMap();
        map.put("focusTextInput", FOCUS_TEXT_INPUT);
        map.put("blurTextInput", BLUR_TEXT_INPUT);
        return map;
    }

    @Override
    public void receiveCommand(ReactEditText reactEditText, int commandId, ReadableArray args) {
        if (commandId == FOCUS_TEXT_INPUT) {
            reactEditText.requestFocus();
        } else if (commandId == BLUR_TEXT_INPUT) {
            reactEditText.clearFocus();
        }
    }

    /**
     * Only these two command names are known here; React Native also takes "focus", "blur" and
     * "setTextAndSelection".
     */
    @Override
    public void receiveCommand(ReactEditText reactEditText, String commandId, ReadableArray args) {
        if ("focusTextInput".equals(commandId)) {
            receiveCommand(reactEditText, FOCUS_TEXT_INPUT, args);
        } else if ("blurTextInput".equals(commandId)) {
            receiveCommand(reactEditText, BLUR_TEXT_INPUT, args);
        }
    }
}
